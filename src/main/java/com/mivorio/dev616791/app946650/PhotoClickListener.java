package com.mivorio.dev616791.app946650;

/**
 * Told which photo of an index grid was tapped.
 */
public interface PhotoClickListener {
    void onPhotoClick(int position);
}
