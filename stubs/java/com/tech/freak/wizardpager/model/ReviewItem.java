// Stand-in for the WizardPager library (com.tech.freak.wizardpager, not served): one line of a wizard's review
// screen, which each Page may add to in getReviewItems.
package com.tech.freak.wizardpager.model;

public class ReviewItem {
}
