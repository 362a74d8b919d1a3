// Stand-in for com.hendraanggrian.appcompat:socialview (not served): a TextView that makes each #hashtag, @mention
// and link of its text clickable once a listener for that kind is set.
package com.hendraanggrian.appcompat.widget;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.util.Patterns;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SocialTextView extends AppCompatTextView implements SocialView {
    private static final Pattern HASHTAG = Pattern.compile("#(\\w+)");
    private static final Pattern MENTION = Pattern.compile("@(\\w+)");

    private SocialView.OnClickListener hashtagListener;
    private SocialView.OnClickListener mentionListener;
    private SocialView.OnClickListener hyperlinkListener;

    public SocialTextView(Context context) {
        super(context);
    }

    public SocialTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setOnHashtagClickListener(SocialView.OnClickListener listener) {
        hashtagListener = listener;
        setText(getText());
    }

    @Override
    public void setOnMentionClickListener(SocialView.OnClickListener listener) {
        mentionListener = listener;
        setText(getText());
    }

    @Override
    public void setOnHyperlinkClickListener(SocialView.OnClickListener listener) {
        hyperlinkListener = listener;
        setText(getText());
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        // With no listener set, the text stays plain. The library still colours hashtags, mentions
        // and links even when no click listener is set.
        if (text == null || (hashtagListener == null && mentionListener == null && hyperlinkListener == null)) {
            super.setText(text, type);
            return;
        }
        SpannableString spannable = new SpannableString(text);
        link(spannable, HASHTAG, 1, hashtagListener);
        link(spannable, MENTION, 1, mentionListener);
        link(spannable, Patterns.WEB_URL, 0, hyperlinkListener);
        super.setText(spannable, BufferType.SPANNABLE);
        setMovementMethod(LinkMovementMethod.getInstance());
    }

    private void link(SpannableString spannable, Pattern pattern, int group, final SocialView.OnClickListener listener) {
        if (listener == null) return;
        Matcher matcher = pattern.matcher(spannable);
        while (matcher.find()) {
            final String value = matcher.group(group);
            for (ClickableSpan old : spannable.getSpans(matcher.start(), matcher.end(), SocialSpan.class)) {
                spannable.removeSpan(old);
            }
            spannable.setSpan(new SocialSpan(value, listener), matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    private class SocialSpan extends ClickableSpan {
        private final String value;
        private final SocialView.OnClickListener listener;

        SocialSpan(String value, SocialView.OnClickListener listener) {
            this.value = value;
            this.listener = listener;
        }

        @Override
        public void onClick(View widget) {
            listener.onClick(SocialTextView.this, value);
        }
    }
}
