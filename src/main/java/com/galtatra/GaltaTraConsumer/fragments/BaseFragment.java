package com.galtatra.GaltaTraConsumer.fragments;

import android.app.Fragment;

/**
 * Base of the product fragments.
 */
public class BaseFragment extends Fragment {
}
