package de.britero.easyclaim.backend;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * JPEG bytes of the damage photos, in order, and of the spin shots by shot index.
 */
public class UploadPictures {
    private final List<byte[]> pictures = new ArrayList<>();
    private final Map<Integer, byte[]> spinPicture = new TreeMap<>();

    public List<byte[]> getPictures() {
        return pictures;
    }

    public Map<Integer, byte[]> getSpinPicture() {
        return spinPicture;
    }
}
