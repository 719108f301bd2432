/*
 * Kinds of list rows: titles, media, stickers, filter previews and recommendation items.
 */
package unnamed

public enum class ListItemType {
  TITLE, IMAGE, VIDEO, SOUND, STICKER_ITEM,
  THUMBNAIL_TITLE, FILTER_ANIMATION_PREVIEW,
  FILTER_ANIMATION_IMAGE_PREVIEW,
  FILTER_COMPARISION_PREVIEW, FILTER_TITLE,
  RECOMMEND_ITEM, RECOMMEND_TITLE,
  RECOMMEND_SOUND_ITEM
}
