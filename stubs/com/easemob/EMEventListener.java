/* Stand-in for Easemob's EMEventListener (com.easemob): takes the chat events it registered for. */
package com.easemob;

public interface EMEventListener {

	void onEvent(EMNotifierEvent event);
}
