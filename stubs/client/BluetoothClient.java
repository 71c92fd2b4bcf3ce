/*
 * Stand-in for an outside Bluetooth client library that cannot be had. Building it only keeps the
 * application context and the configuration.
 */
package client;

import android.content.Context;

public class BluetoothClient {

    private final Context context;
    private final ClientConfig config;

    private BluetoothClient(Context context, ClientConfig config) {
        this.context = context;
        this.config = config;
    }

    public static class ClientBuilder {

        private final Context context;
        private ClientConfig config;

        public ClientBuilder(Context context) {
            this.context = context.getApplicationContext();
        }

        public ClientBuilder setConfig(ClientConfig config) {
            this.config = config;
            return this;
        }

        public BluetoothClient build() {
            return new BluetoothClient(context, config);
        }
    }
}
