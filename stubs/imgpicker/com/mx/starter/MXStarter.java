// Replaces MXStarter (com.mx.starter): starts an intent for a result through a headless fragment.
package com.mx.starter;

import android.content.Intent;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public class MXStarter {
    public static void start(FragmentActivity activity, Intent intent, Function2<Integer, Intent, Unit> callback) {
        ResultFragment fragment = new ResultFragment();
        fragment.callback = callback;
        activity.getSupportFragmentManager().beginTransaction().add(fragment, null).commitNow();
        fragment.startActivityForResult(intent, 1);
    }

    public static class ResultFragment extends Fragment {
        Function2<Integer, Intent, Unit> callback;

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            // A fragment restored after the activity was recreated has lost its callback.
            if (callback != null) {
                callback.invoke(resultCode, data);
            }
        }
    }
}
