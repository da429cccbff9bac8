package com.obvitro.indexer.transaction;

import com.obvitro.indexer.model.Image;

import io.realm.Realm;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Pattern;

/**
 * Records the photos of a batch as Images. Those already indexed (or faulty) are skipped, files
 * that are gone or not photos (pattern, on the path relative to externalDir) are missing; the
 * rest are measuredPaths, to be scanned.
 */
public class MeasureTransaction extends TimedTransaction {

    final List<String> paths;
    final Pattern pattern;
    final File externalDir;

    public final List<String> measuredPaths = new ArrayList<>();
    public final AtomicInteger skipped = new AtomicInteger();
    public final AtomicInteger missing = new AtomicInteger();

    public MeasureTransaction(List<String> paths, Pattern pattern, File externalDir) {
        this.paths = paths;
        this.pattern = pattern;
        this.externalDir = externalDir;
    }

    @Override
    public void _execute(Realm realm) {
        String root = externalDir.getAbsolutePath() + File.separator;
        for (String path : paths) {
            File file = new File(path);
            String relative = path.startsWith(root) ? path.substring(root.length()) : path;
            if (!file.isFile() || !pattern.matcher(relative).matches()) {
                missing.incrementAndGet();
                continue;
            }
            Image image = realm.where(Image.class).equalTo("path", path).findFirst();
            if (image != null && (image.isIndexed() || image.isFaulty())) {
                skipped.incrementAndGet();
                continue;
            }
            if (image == null) realm.copyToRealm(new Image(path, file.lastModified()));
            measuredPaths.add(path);
        }
    }
}
