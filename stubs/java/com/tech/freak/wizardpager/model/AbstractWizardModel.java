// Stand-in for the WizardPager library (com.tech.freak.wizardpager, not served): holds a wizard's pages (built once,
// on first use, by onNewRootPageList), finds them by key, saves and restores their data in a Bundle, and passes
// each page's change on to the registered listeners.
package com.tech.freak.wizardpager.model;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractWizardModel implements ModelCallbacks {
    protected Context mContext;

    private final List<ModelCallbacks> mListeners = new ArrayList<>();
    private PageList mRootPageList;

    public AbstractWizardModel(Context context) {
        mContext = context;
    }

    protected abstract PageList onNewRootPageList();

    private PageList pages() {
        if (mRootPageList == null) mRootPageList = onNewRootPageList();
        return mRootPageList;
    }

    @Override
    public void onPageDataChanged(Page page) {
        for (ModelCallbacks listener : new ArrayList<>(mListeners)) listener.onPageDataChanged(page);
    }

    @Override
    public void onPageTreeChanged() {
        for (ModelCallbacks listener : new ArrayList<>(mListeners)) listener.onPageTreeChanged();
    }

    public Page findByKey(String key) {
        for (Page page : pages()) {
            if (page.getKey().equals(key)) return page;
        }
        return null;
    }

    public void load(Bundle savedValues) {
        for (String key : savedValues.keySet()) {
            Page page = findByKey(key);
            if (page != null) page.resetData(savedValues.getBundle(key));
        }
    }

    public Bundle save() {
        Bundle bundle = new Bundle();
        for (Page page : getCurrentPageSequence()) bundle.putBundle(page.getKey(), page.getData());
        return bundle;
    }

    public void registerListener(ModelCallbacks listener) {
        mListeners.add(listener);
    }

    public void unregisterListener(ModelCallbacks listener) {
        mListeners.remove(listener);
    }

    public List<Page> getCurrentPageSequence() {
        return new ArrayList<>(pages());
    }
}
