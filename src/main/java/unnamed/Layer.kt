package unnamed

import io.reactivex.subjects.BehaviorSubject

/**
 * A Renderable that draws with its own shader program over a vertex mesh, sampling textureTarget;
 * visibilitySubject tells whether its program is ready.
 */
interface Layer : Renderable {
    val shader: Player2

    val mesh: VertexMesh

    var programId: Int?

    val textureTarget: Int

    val visibilitySubject: BehaviorSubject<Boolean>

    fun useProgram()
}
