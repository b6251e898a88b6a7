/*
 * Callback that hands one int status value to its implementer.
 */
package com.dravibex.iwop.Camera;

public interface TurnLightLisenter
{
	public void selectStatues(int statues);
}
