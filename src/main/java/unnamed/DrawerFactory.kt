/*
 * Builds the drawers used to render frame layers: a shared factory that turns a decoder source
 * into a MediaFrameDrawer, plus two choosers that return a FrameLayer. The chooser for decorations
 * wraps the caller's StickerDrawer chain, and the chooser for scenes sets the scene id and fixed
 * ratio mode.
 */
package unnamed

import com.quavetia.plugin.media.model.component.DrawerChainFactory
import com.quavetia.plugin.media.model.component.Trim
import com.quavetia.plugin.media.model.component.impl.DecoderTrim
import com.quavetia.stuckyi.engine.gl.drawer.AnimationDecorationDrawer
import com.quavetia.stuckyi.engine.gl.drawer.DecorationDrawer
import com.quavetia.stuckyi.engine.gl.drawer.KuruSceneDrawer
import com.quavetia.stuckyi.engine.gl.drawer.MediaFrameDrawer
import com.quavetia.stuckyi.engine.gl.drawer.StickerDrawer
import com.quavetia.stuckyi.engine.gl.drawer.ImageDecorationDrawer
import com.quavetia.stuckyi.media.model.DecorationTrim
import com.quavetia.stuckyi.media.model.KuruSceneTrim
import com.quavetia.stuckyi.ui.decoration.view.DecorationType

class DrawerFactory {
    companion object {
        /**
         * Stateless singleton shared by all callers; the trim argument is ignored and the drawer
         * is built only from the source's fields, with order passed through.
         */
        val decoderFactory =
            object :
                DrawerChainFactory<MediaFrameDrawer, DecoderTrim.Source> {
                override fun create(
                    order: Int,
                    trim: Trim<*>,
                    source: DecoderTrim.Source
                ): MediaFrameDrawer {
                    return MediaFrameDrawer.create(
                        order,
                        source.infoHash,
                        source.srcSize,
                        source.outSize,
                        source.rotation,
                        source.transform
                    )
                }
            }

        fun createDecorationDrawer(decorationTrim: DecorationTrim, animationDrawerChain: StickerDrawer): FrameLayer {
            // Snow-text trims are checked first, so they never reach the image or animation
            // branches regardless of their decoration type.
            if (decorationTrim.isSnowText()) {
                return DecorationDrawer.create(decorationTrim, animationDrawerChain)
            } else {
                // IMAGE decorations get ImageDecorationDrawer, except in the app-tool build. Every other
                // case uses AnimationDecorationDrawer.
                return if ((decorationTrim.decorationType == DecorationType.IMAGE) && !BuildFlavor.isAppTool) {
                    ImageDecorationDrawer(animationDrawerChain)
                } else {
                    AnimationDecorationDrawer(animationDrawerChain)
                }
            }
        }

        fun createSceneDrawer(scene: KuruSceneTrim?, fixedRatio: Boolean): FrameLayer {
            // The branches are tried in order: a prepared scene id wins over script and distortion
            // ids, so a trim that has one is never checked for its kind.
            val preparedSceneId = scene?.preparedSceneId

            return if (preparedSceneId != null) {
                KuruSceneDrawer(
                    sceneId = preparedSceneId
                ).also { it.setFixedRatioMode(fixedRatio) }
            } else if (scene != null && scene.isScriptTrim() && scene.source.stickerId != null) {
                // A script trim with a null stickerId falls through to the distortion check and
                // then to the default drawer.
                KuruSceneDrawer(
                    sceneId = scene.source.scriptSceneId
                ).also { it.setFixedRatioMode(fixedRatio) }
            } else if (scene != null && scene.isDistortionTrim() && scene.source.stickerId != null) {
                KuruSceneDrawer(
                    sceneId = scene.source.distortionSceneId
                ).also { it.setFixedRatioMode(fixedRatio) }
            } else {
                // Used when scene is null or matched no branch, e.g. a distortion trim whose
                // stickerId is null; fixed ratio mode is still applied as in every branch.
                KuruSceneDrawer().also { it.setFixedRatioMode(fixedRatio) }
            }
        }
    }
}
