package ru.elrovex.hollowengine.client.ui.style

/**
 * How an image is fitted into its rect; STRETCH fills it whatever the image's proportions.
 */
enum class UiImageFit { STRETCH }
