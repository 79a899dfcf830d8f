/*
 * Declares a registry for progress listeners that is itself a listener; its one list field is
 * implicitly public, static and final, so every implementer shares it.
 */
package com.ixvavan.readbook.publics.downbook.pinterface;

import java.util.ArrayList;
import java.util.List;

public interface Observerable extends OnProgressListener {
	static List<OnProgressListener> list = new ArrayList<OnProgressListener>();

	public void registerObserver(OnProgressListener listener);

	public void removeObserver(OnProgressListener listener);

	public void notifyObserver();
}
