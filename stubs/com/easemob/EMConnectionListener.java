/* Stand-in for Easemob's EMConnectionListener (com.easemob): the chat connection's state. */
package com.easemob;

public interface EMConnectionListener {

	void onConnected();

	void onDisconnected(int error);
}
