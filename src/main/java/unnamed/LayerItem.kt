package unnamed

/**
 * A layer of the effect layer chooser an effect can be drawn on: all layers (after the PiPs), the
 * clips (Effect: the clip under the playhead stands for them) or one PiP. hashId names the clip or
 * PiP (an All item has a fixed id); file is the path its thumbnail is loaded from.
 */
sealed class LayerItem(val hashId: Int, val title: String) {
    class All(hashId: Int, title: String) : LayerItem(hashId, title)

    class Effect(hashId: Int, title: String, val file: String) : LayerItem(hashId, title)

    class Pip(hashId: Int, title: String, val file: String) : LayerItem(hashId, title)
}
