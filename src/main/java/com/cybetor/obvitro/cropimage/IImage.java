package com.cybetor.obvitro.cropimage;

/**
 * One image of an IImageList. The list only hands images on and looks them up, so the type
 * declares no members.
 */
public interface IImage {
}
