// Stand-in for the WizardPager library (com.tech.freak.wizardpager, not served): the listener a wizard model
// and its activities implement to hear that a page's data or the page sequence changed.
package com.tech.freak.wizardpager.model;

public interface ModelCallbacks {
    void onPageDataChanged(Page page);

    void onPageTreeChanged();
}
