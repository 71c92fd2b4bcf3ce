/*
 * After the base setup, builds one BluetoothClient from a ClientConfig and exposes it through
 * getClient.
 */
package my.mobi.android.apps4u.btfiletransfer;

import client.BluetoothClient;
import client.ClientConfig;

public class BtFileTransferApp extends FileTransferApp{

	private BluetoothClient client;
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		ClientConfig config = new ClientConfig(888832);
		BluetoothClient.ClientBuilder cb = new BluetoothClient.ClientBuilder(getApplicationContext()).setConfig(config);
		// Any failure while building is only printed, so getClient then returns null.
		try {
			client = cb.build();
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	public BluetoothClient getClient(){
		return client;
	}
	
}
