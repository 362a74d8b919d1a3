// Stand-in for the WizardPager library (com.tech.freak.wizardpager, not served): the ordered pages of a wizard.
package com.tech.freak.wizardpager.model;

import java.util.ArrayList;
import java.util.Arrays;

public class PageList extends ArrayList<Page> {
    public PageList(Page... pages) {
        super(Arrays.asList(pages));
    }
}
