/*
 * One catch-all callback whose untyped arguments each implementer must interpret for itself.
 */
package com.elvifen.engineer.listener;

public interface ICallback{

	public void onCallback(Object... params);
}
