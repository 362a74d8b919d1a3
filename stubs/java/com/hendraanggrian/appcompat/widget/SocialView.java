// Stand-in for com.hendraanggrian.appcompat:socialview (not served): a view whose text has clickable #hashtags,
// @mentions and links.
package com.hendraanggrian.appcompat.widget;

public interface SocialView {
    interface OnClickListener {
        // text is the hashtag or mention without its # or @, or the whole link
        void onClick(SocialView view, CharSequence text);
    }

    void setOnHashtagClickListener(OnClickListener listener);

    void setOnMentionClickListener(OnClickListener listener);

    void setOnHyperlinkClickListener(OnClickListener listener);
}
