/*
 * Callback with two no-argument actions: cancel and confirm.
 */
package com.dravibex.iwop.Camera;

public interface TypeLisenter 
{
	public void cancel();
	public void confirm();
}
