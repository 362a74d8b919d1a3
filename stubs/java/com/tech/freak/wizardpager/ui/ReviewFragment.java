// Stand-in for the WizardPager library (com.tech.freak.wizardpager, not served): the wizard's review step. The app
// only implements its Callbacks in each wizard activity.
package com.tech.freak.wizardpager.ui;

import androidx.fragment.app.Fragment;

import com.tech.freak.wizardpager.model.AbstractWizardModel;

public class ReviewFragment extends Fragment {
    public interface Callbacks {
        AbstractWizardModel onGetModel();

        void onEditScreenAfterReview(String pageKey);
    }
}
