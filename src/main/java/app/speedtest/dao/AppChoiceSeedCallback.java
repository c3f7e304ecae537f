package app.speedtest.dao;

import j.s.j_2;

public class AppChoiceSeedCallback extends j_2.b {
    /**
     * Runs with the raw database handle given to this callback and seeds three default app
     * choices.
     */
    @Override
    public void a(j.u.a.b db) {
        db.k("INSERT INTO app_choice (name, position) VALUES ('Youtube','0'), ('Chrome','1'), ('Google Maps','2')");
    }
}
