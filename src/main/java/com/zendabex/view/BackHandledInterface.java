package com.zendabex.view;

/**
 * Implemented by an activity that lets its current fragment handle Back first.
 */
public interface BackHandledInterface {

    void setSelectedFragment(BackHandledFragment selectedFragment);
}
