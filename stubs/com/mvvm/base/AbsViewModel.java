package com.mvvm.base;

/**
 * Replacement for the mvvm library's view-model base (no registry serves it): the screens' view
 * models extend it, and BaseFragment creates the one its fragment names.
 */
public abstract class AbsViewModel {
}
