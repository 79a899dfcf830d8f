/*
 * One-method callback carrying an untyped result; the presenters below receive async results
 * through it, and a null result means failure.
 */
package com.ixvavan.readbook.interfaces;

public interface UpdateUi {
	public void updateUI(Object result);
}
