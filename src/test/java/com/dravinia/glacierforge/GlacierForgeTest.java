package com.dravinia.glacierforge;

import static org.bukkit.Material.*;
import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.*;
import java.util.List;
import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.StandInServer;
import standin.StandInServer.StandInPlayer;

// Loads GlacierForge from the class path into the stand-in server and acts as players do.
class GlacierForgeTest {
    @TempDir
    File folder;
    StandInServer server;

    /** Starts the server, with config.yml set to config unless it is null, and joins Steve. */
    StandInPlayer start(String config) throws Exception {
        server = new StandInServer(folder);
        if (config != null) {
            Path file = folder.toPath().resolve("plugins/GlacierForge/config.yml");
            Files.createDirectories(file.getParent());
            Files.writeString(file, config);
        }
        server.load(getClass().getClassLoader());
        return server.join("Steve");
    }

    Material at(int x, int y, int z) { return server.getBlockAt(x, y, z).getType(); }

    void saidLast(StandInPlayer player, String text) {
        String last = player.messages.get(player.messages.size() - 1);
        assertTrue(last.endsWith(text), last);
    }

    void ticks(int n) {
        for (int i = 0; i < n; i++) server.tick();
    }

    @Test
    void enableWritesDefaultConfigAndObeysAnEditedOne() throws Exception {
        start(null);
        assertTrue(Files.readString(folder.toPath().resolve("plugins/GlacierForge/config.yml")).contains("max-radius: 20"));
        StandInPlayer steve = start("freeze:\n  max-radius: 2\n");
        server.dispatch(steve, "freeze 9");
        saidLast(steve, "Froze 0 blocks in radius 2.");
    }

    @Test
    void freezeTurnsWaterToIceAndLavaToObsidianInItsRadius() throws Exception {
        StandInPlayer steve = start(null);
        server.run("fill 2 -1 0 3 -1 0 water");
        server.run("fill -2 -1 0 -2 -1 0 lava");
        server.dispatch(steve, "freeze 3");
        assertEquals(List.of(ICE, WATER, OBSIDIAN), List.of(at(2, -1, 0), at(3, -1, 0), at(-2, -1, 0)));
        saidLast(steve, "Froze 2 blocks in radius 3.");
    }

    @Test
    void sculptPlacesPackedIceOnTheAimedBlockAndKeepsWhatIsThere() throws Exception {
        StandInPlayer steve = start(null);
        server.run("fill 0 1 3 0 1 3 stone");
        server.run("fill 0 5 3 0 5 3 stone");
        server.dispatch(steve, "glacier sculpt pillar");
        assertEquals(List.of(PACKED_ICE, STONE, PACKED_ICE, AIR), List.of(at(0, 2, 3), at(0, 5, 3), at(0, 17, 3), at(0, 18, 3)));
        saidLast(steve, "Sculpted pillar!");
    }

    @Test
    void frostwandGoesToAnOnlinePlayerAndOnceToOneWhoRejoins() throws Exception {
        StandInPlayer steve = start(null);
        server.join("Alex");
        server.quit("Alex");
        server.dispatch(server, "frostwand give steve");
        server.dispatch(server, "frostwand give Alex");
        assertEquals(BLAZE_ROD, steve.getInventory().getItemInMainHand().getType());
        StandInPlayer alex = server.join("Alex");
        server.quit("Alex");
        server.join("Alex");
        assertEquals(BLAZE_ROD, alex.getInventory().getItemInMainHand().getType());
        assertEquals(1, alex.messages.stream().filter(m -> m.endsWith("Your Frost Wand has arrived!")).count());
    }

    @Test
    void rightClickFreezesABurstAroundTheAimedBlockAndCountsIt() throws Exception {
        StandInPlayer steve = start(null);
        server.dispatch(server, "frostwand give Steve");
        server.run("fill 2 -1 0 2 -1 0 water");
        server.run("tp Steve 0.5 0 0.5 0 90");
        server.run("click Steve right");
        int ice = 0;
        for (int x = -3; x <= 3; x++)
            for (int y = -4; y <= 2; y++)
                for (int z = -3; z <= 3; z++)
                    if (at(x, y, z) == ICE) ice++;
        assertEquals(List.of(ICE, ICE, AIR), List.of(at(2, -1, 0), at(0, 0, 0), at(0, 3, 0)));
        saidLast(steve, "Frost burst! Froze " + ice + " blocks.");
    }

    @Test
    void leftClickCagesTheMobInSightUntilTheTrapEnds() throws Exception {
        StandInPlayer steve = start(null);
        server.dispatch(server, "frostwand give Steve");
        server.run("click Steve left");
        saidLast(steve, "No mob in your sights.");
        server.run("spawn zombie 0.5 0 5.5");
        server.run("click Steve left");
        saidLast(steve, "Trapped ZOMBIE!");
        assertEquals(List.of(ICE, ICE, AIR), List.of(at(1, 0, 5), at(0, 2, 5), at(0, 1, 5)));
        ticks(199);
        assertEquals(ICE, at(1, 0, 5));
        ticks(1);
        assertEquals(AIR, at(1, 0, 5));
    }

    @Test
    void frozenIceMeltsAtTheNextCheckUnlessChangedAndObsidianStays() throws Exception {
        StandInPlayer steve = start("melt:\n  delay-ticks: 0\n");
        server.run("fill 1 -1 0 2 -1 0 water");
        server.run("fill -1 -1 0 -1 -1 0 lava");
        server.dispatch(steve, "freeze");
        server.getBlockAt(2, -1, 0).setType(STONE);
        ticks(19);
        assertEquals(ICE, at(1, -1, 0));
        ticks(1);
        assertEquals(List.of(WATER, STONE, OBSIDIAN), List.of(at(1, -1, 0), at(2, -1, 0), at(-1, -1, 0)));
    }

    @Test
    void operatorsWhoJoinGetTheAdminNotice() throws Exception {
        StandInPlayer steve = start(null);
        server.op("Admin");
        saidLast(server.join("Admin"), "GlacierForge v1.0\u00a77 by Dravinia");
        assertEquals(List.of(), steve.messages);
    }

    @Test
    void errorPathsAnswerAndChangeNothing() throws Exception {
        StandInPlayer steve = start("frostwand:\n  trap-mobs: false\n");
        server.dispatch(steve, "freeze abc");
        saidLast(steve, "Invalid radius.");
        server.run("fill 0 -1 0 1 -1 0 water");
        server.dispatch(steve, "freeze 0");
        saidLast(steve, "Froze 1 blocks in radius 1.");
        server.dispatch(server, "freeze");
        server.dispatch(server, "glacier sculpt");
        assertEquals(List.of("Players only.", "Players only."), server.consoleMessages);
        server.dispatch(steve, "glacier");
        saidLast(steve, "Usage: /glacier sculpt [sphere|wall|pillar|dome]");
        server.dispatch(steve, "frostwand");
        saidLast(steve, "Usage: /frostwand give <player>");
        server.dispatch(steve, "glacier sculpt cube");
        saidLast(steve, "Unknown shape. Use: sphere, wall, pillar, dome");
        assertEquals(AIR, at(0, 0, 0));
        server.dispatch(steve, "frostwand give Nobody");
        saidLast(steve, "Player not found.");
        steve.getInventory().addItem(new ItemStack(BLAZE_ROD));
        server.run("click Steve right");
        saidLast(steve, "Player not found.");
        StandInPlayer alex = server.join("Alex");
        server.dispatch(server, "frostwand give Alex");
        server.run("click Alex right");
        saidLast(alex, "No target in range.");
        server.run("click Alex left");
        saidLast(alex, "Mob trapping is disabled.");
    }
}
