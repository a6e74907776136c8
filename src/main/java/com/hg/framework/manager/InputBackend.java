package com.hg.framework.manager;

/**
 * A game controller plug-in, created by InputManager with a (String, HashMap) constructor.
 */
public interface InputBackend {

	public void init();

	public void dispose();

	public void update();
}
