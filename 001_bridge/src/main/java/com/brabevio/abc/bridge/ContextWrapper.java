/*
 * Holds exactly one of an Activity, Fragment or View, chosen by the constructor, and records which
 * kind it is in contextType. getContext uses that kind to resolve a Context. The other two
 * references stay null, so callers should check getContextType before using the matching getter.
 */
package com.brabevio.abc.bridge;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.view.View;

public class ContextWrapper {
    public enum ContextType{
        TYPE_VIEW,
        TYPE_FRAGMENT,
        TYPE_ACTIVITY
    }
    /**
     * Every constructor overwrites this default, so it always matches the single non-null
     * reference.
     */
    private ContextType contextType=ContextType.TYPE_ACTIVITY;
    private Activity activity=null;
    private Fragment fragment =null;
    private View view;
    public ContextWrapper(Activity activity){
        this.activity=activity;
        this.contextType=ContextType.TYPE_ACTIVITY;
    }
    public ContextWrapper(Fragment fragment){
        this.fragment=fragment;
        this.contextType=ContextType.TYPE_FRAGMENT;
    }
    public ContextWrapper(View view){
        this.view=view;
        this.contextType=ContextType.TYPE_VIEW;

    }
    public ContextType getContextType(){
        return contextType;
    }
    /**
     * A View yields its own context and a Fragment yields its host activity, which is null while
     * the fragment is not attached.
     */
    public Context getContext(){
        switch (contextType){
            case TYPE_VIEW:
                return view.getContext();
            case TYPE_FRAGMENT:
                return fragment.getActivity();
            case TYPE_ACTIVITY:
                return activity;
        }
        // Reached only to satisfy the compiler, because every enum value returns above.
        return null;
    }
    /**
     * Returns null unless the wrapper was built from an Activity, and likewise for the other two
     * getters.
     */
    public Activity getActivity(){
        return activity;
    }
    public Fragment getFragment(){
        return fragment;
    }
    public View getView(){
        return view;
    }
}
