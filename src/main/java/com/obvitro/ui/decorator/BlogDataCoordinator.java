package com.obvitro.ui.decorator;

import com.obvitro.sdk.User;

import java.util.HashSet;
import java.util.List;

/**
 * The blocks of a native blog post, each shown by its holder (BlogTextHolder, BlogSpaceHolder,
 * BlogTagsHolder, BlogUserHolder). The blocks' source format is not in the first commit, so nothing
 * makes them yet.
 */
public class BlogDataCoordinator {

    /** A paragraph on its background color; blogSlugs are the posts it counts an impression for. */
    public static class BText {
        private final int bgColor;
        private final CharSequence text;
        private final HashSet<String> blogSlugs;

        public BText(int bgColor, CharSequence text, HashSet<String> blogSlugs) {
            this.bgColor = bgColor;
            this.text = text;
            this.blogSlugs = blogSlugs;
        }

        public int getBgColor() { return bgColor; }
        public CharSequence getText() { return text; }
        public HashSet<String> getBlogSlugs() { return blogSlugs; }
    }

    /** A blank gap of height pixels. */
    public static class BSpace {
        private final int height;

        public BSpace(int height) { this.height = height; }

        public int getHeight() { return height; }
    }

    public static class BTags {
        private final List<String> tags;

        public BTags(List<String> tags) { this.tags = tags; }

        public List<String> getTags() { return tags; }
    }

    /** The post's author, with a follow button. */
    public static class BUser {
        private final User user;

        public BUser(User user) { this.user = user; }

        public User getUser() { return user; }
    }
}
