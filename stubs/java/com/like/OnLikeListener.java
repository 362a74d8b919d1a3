// Stand-in for com.github.jd-alexander:LikeButton (not served): told when the user likes or unlikes a LikeButton.
package com.like;

public interface OnLikeListener {
    void liked(LikeButton likeButton);

    void unLiked(LikeButton likeButton);
}
