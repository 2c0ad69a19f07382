/*
 * Receives the physics engine's contact events for the game objects. A projectile notes the first
 * tank or debris it touches other than its owner. A powerup box notes the tank touching it until
 * that tank moves away.
 */
package com.hg.panzerpanic.game;

import com.hg.panzerpanic.game.object.Debris;
import com.hg.panzerpanic.game.object.PowerupBox;
import com.hg.panzerpanic.game.object.Projectile;
import com.hg.panzerpanic.game.object.Tank;

import org.jbox2d.callbacks.ContactImpulse;
import org.jbox2d.callbacks.ContactListener;
import org.jbox2d.collision.Manifold;
import org.jbox2d.dynamics.contacts.Contact;

/**
 * Notes projectile hits and box pickups during the physics step. The world is locked in the step,
 * so the projectiles and boxes act on them in their own update, after it.
 */
public class boxContactListener implements ContactListener {

    @Override
    public void beginContact(Contact contact) {
        Object a = contact.getFixtureA().getBody().getUserData();
        Object b = contact.getFixtureB().getBody().getUserData();
        // The engine decides which fixture is A and which is B, so each pair is tried both ways.
        note(a, b);
        note(b, a);
    }

    private void note(Object a, Object b) {
        if (a instanceof Projectile && (b instanceof Tank || b instanceof Debris)) {
            Projectile projectile = (Projectile) a;
            // Only the first hit counts, and a projectile passing through its own tank does not
            // stop on it.
            if (b != projectile.owner && projectile.target == null) {
                projectile.target = b;
            }
        } else if (a instanceof PowerupBox && b instanceof Tank) {
            ((PowerupBox) a).collector = (Tank) b;
        }
    }

    @Override
    public void endContact(Contact contact) {
        Object a = contact.getFixtureA().getBody().getUserData();
        Object b = contact.getFixtureB().getBody().getUserData();
        // The collector is cleared only when the noted tank leaves. If tank A touches, then tank B
        // touches, then A leaves, the box keeps B.
        if (a instanceof PowerupBox && ((PowerupBox) a).collector == b) {
            ((PowerupBox) a).collector = null;
        } else if (b instanceof PowerupBox && ((PowerupBox) b).collector == a) {
            ((PowerupBox) b).collector = null;
        }
    }

    /**
     * The interface requires these callbacks; they do nothing.
     */
    @Override
    public void preSolve(Contact contact, Manifold oldManifold) {
    }

    @Override
    public void postSolve(Contact contact, ContactImpulse impulse) {
    }
}
