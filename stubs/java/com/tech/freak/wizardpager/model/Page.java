// Stand-in for the WizardPager library (com.tech.freak.wizardpager, not served): one step of a wizard. Its key is
// its title; its own data lives in a Bundle that AbstractWizardModel saves and restores.
package com.tech.freak.wizardpager.model;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

public abstract class Page {
    private final ModelCallbacks callbacks;
    private final String title;
    private Bundle data = new Bundle();

    protected Page(ModelCallbacks callbacks, String title) {
        this.callbacks = callbacks;
        this.title = title;
    }

    public abstract Fragment createFragment();

    public abstract void getReviewItems(ArrayList<ReviewItem> dest);

    public String getKey() {
        return title;
    }

    public String getTitle() {
        return title;
    }

    public boolean isCompleted() {
        return true;
    }

    // No page of the app is marked required: none of them cuts the wizard short.
    public boolean isRequired() {
        return false;
    }

    Bundle getData() {
        return data;
    }

    void resetData(Bundle data) {
        this.data = data;
        callbacks.onPageDataChanged(this);
    }
}
