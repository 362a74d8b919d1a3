// Stand-in for com.sangcomz:FishBun (not served): the choice of Glide to load the album's thumbnails.
package com.sangcomz.fishbun.adapter.image.impl;

public class GlideAdapter {
}
