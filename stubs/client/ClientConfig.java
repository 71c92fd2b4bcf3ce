/*
 * Stand-in for the configuration of an outside Bluetooth client library that cannot be had. It
 * only keeps the value it is given.
 */
package client;

public class ClientConfig {

    private final int value;

    public ClientConfig(int value) {
        this.value = value;
    }
}
