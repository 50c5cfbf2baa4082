/*
 * Keeps a single view slot: attaching again replaces the earlier view, and callers of getView must
 * allow for null once the screen detaches.
 */
package com.solterio.weather.forecast.weather.base;

/**
 * Holds the attached view; getView() is null before attachView and after detachView.
 */
public class BasePresenter<V extends MvpView> {
    private V view;

    public void attachView(V view) {
        this.view = view;
    }

    public void detachView() {
        view = null;
    }

    public V getView() {
        return view;
    }
}
