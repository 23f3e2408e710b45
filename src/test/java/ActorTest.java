/*
 * Checks where addActor and prepareActor place the actors on levels 1 and 2: no two share both a
 * lane and a row, nor an order, each stands behind its track's start by routeOffset and beside it
 * by lane as the track's direction sets, and each speed follows the tier, except the player's.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ActorTest {

    @Test
    public void actorsStandInTheirOwnPlacesOnTrackZero() throws Exception {
        GameCanvas canvas = Game.start();
        // Level 1's track 0 runs right: places lie behind its start, lanes below it.
        short[] track = GameBoard.primaryTracks[0];
        for (int i = 0; i < GameBoard.actorCount; i++) {
            Actor actor = GameBoard.actors[i];
            for (int j = 0; j < i; j++) {
                Actor other = GameBoard.actors[j];
                assertFalse(actor.lane == other.lane && actor.routeOffset == other.routeOffset);
                assertTrue(actor.order != other.order);
            }
            // Track 0 runs right, so stepX is 1 and stepY 0: prepareActor gives x = X1 -
            // routeOffset and y = Y1 + lane.
            assertEquals(track[GameBoard.KEY_X1] - actor.routeOffset, actor.x);
            assertEquals(track[GameBoard.KEY_Y1] + actor.lane, actor.y);
            // Worked number: a levelSpeeds entry of 100 expects 100 * -304 / 100 = -304; the
            // player alone expects -319.
            int speed = actor == GameCanvas.playerActor ? -319 : GameBoard.levelSpeeds[actor.tier] * -304 / 100;
            assertEquals(speed, actor.speed);
        }
        assertEquals(GameCanvas.playerActor.routeOffset, Actor.playerRouteOffset);

        // Level 2's track 0 runs down: places lie above its start, lanes to its left.
        Game.stop();
        assertTrue(GameBoard.loadLevel((byte) 2, canvas));
        track = GameBoard.primaryTracks[0];
        for (int i = 0; i < GameBoard.actorCount; i++) {
            Actor actor = GameBoard.actors[i];
            assertEquals(track[GameBoard.KEY_X1] - actor.lane, actor.x);
            assertEquals(track[GameBoard.KEY_Y1] - actor.routeOffset, actor.y);
        }
    }
}
