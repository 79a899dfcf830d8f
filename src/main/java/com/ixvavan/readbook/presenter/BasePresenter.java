/*
 * Empty marker interface that the presenter classes implement to share one type.
 */
package com.ixvavan.readbook.presenter;

public interface BasePresenter {
}
