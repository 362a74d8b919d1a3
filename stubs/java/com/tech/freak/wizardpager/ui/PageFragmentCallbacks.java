// Stand-in for the WizardPager library (com.tech.freak.wizardpager, not served): what a page's fragment asks of the
// wizard activity that hosts it.
package com.tech.freak.wizardpager.ui;

import com.tech.freak.wizardpager.model.Page;

public interface PageFragmentCallbacks {
    Page onGetPage(String key);
}
