/*
 * Checks how RoutingContext derives a new context from an old one. Data maps are merged, a null
 * value removes its key, the URI path is exposed, the parent is kept and the state is replaced. It
 * also covers entering and leaving a stage through the pipelineStage data key. A failed context
 * comes back unchanged from markCompleted.
 */
package routing

import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import java.net.URI

class RoutingContextTest {

    private val start = RoutingContext(URI("app://event/sessions/12?x=1"), data = mapOf("a" to 1, "b" to 2))

    @Test
    fun stateUpdatesMergeDataDropNullsAndKeepHistory() {
        // Merge trace: "a" mapped to null removes a, b is kept from the parent and c is added,
        // giving {b=2, c=3}.
        val next = RoutingContext(start, RouteState.Running, mapOf("a" to null, "c" to 3))

        assertEquals(mapOf("b" to 2, "c" to 3), next.data)
        // The path leaves out the scheme, the host and the query of the URI.
        assertEquals("/sessions/12", next.path)
        assertSame(start, next.parent)
        assertEquals(RouteState.Running, next.state)
    }

    @Test
    fun stagesAreEnteredAndLeftThroughData() {
        val inStage = start.enterStage("select event")
        assertEquals(RouteState.InStage, inStage.state)
        assertEquals("select event", inStage.data["pipelineStage"])

        val out = inStage.exitStage()
        assertEquals(RouteState.Unstaged, out.state)
        assertTrue("pipelineStage" !in out.data)
    }

    @Test
    fun aFailedRouteStaysFailedWhenCompleted() {
        val error = IllegalStateException("no event")
        val failed = start.withFailure(error)

        // assertSame shows markCompleted returns the very same failed instance rather than a new
        // Completed context.
        assertSame(failed, failed.markCompleted())
        assertEquals(RouteState.Failed(error), failed.state)
        assertEquals(RouteState.Completed, start.markCompleted().state)
        assertEquals("user said no", start.withCancellationReason("user said no").data["cancellationReason"])
    }
}
