package com.dravinia.glacierforge;

import static org.bukkit.Material.BLAZE_ROD;
import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.*;
import java.util.List;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.StandInServer;
import standin.StandInServer.StandInPlayer;

// Loads GlacierForge through its plugin.yml into the stand-in server and acts as players do.
class GlacierForgeTest {
    @TempDir
    File folder;
    StandInServer server;

    /** Starts the server with config.yml holding config, unless null, and joins Steve. */
    StandInPlayer start(String config) throws Exception {
        server = new StandInServer(folder);
        Path dataFolder = Files.createDirectories(folder.toPath().resolve("plugins/GlacierForge"));
        if (config != null) Files.writeString(dataFolder.resolve("config.yml"), config);
        server.load(getClass().getClassLoader());
        return server.join("Steve");
    }

    /** Runs console lines, then names the types of the blocks at each x, y, z. */
    String run(String lines, int... xyz) {
        lines.lines().forEach(server::run);
        String types = "";
        for (int i = 0; i < xyz.length; i += 3) types += " " + server.getBlockAt(xyz[i], xyz[i + 1], xyz[i + 2]).getType();
        return types.trim();
    }

    /** Runs console lines and checks the last message the player got. */
    void told(StandInPlayer player, String lines, String reply) {
        run(lines);
        assertTrue(player.messages.get(player.messages.size() - 1).endsWith(reply), player.messages.toString());
    }

    void ticks(int count) {
        for (int i = 0; i < count; i++) server.tick();
    }

    @Test
    void enableWritesDefaultConfigAndObeysAnEditedOne() throws Exception {
        start(null);
        assertTrue(Files.readString(folder.toPath().resolve("plugins/GlacierForge/config.yml")).contains("max-radius: 20"));
        told(start("freeze:\n  max-radius: 2"), "Steve /freeze 9", "Froze 0 blocks in radius 2.");
    }

    @Test
    void freezeTurnsWaterToIceAndLavaToObsidianInItsRadius() throws Exception {
        told(start(null), "fill 2 -1 0 3 -1 0 water\nfill -2 -1 0 -2 -1 0 lava\nSteve /freeze 3", "Froze 2 blocks in radius 3.");
        assertEquals("ICE WATER OBSIDIAN", run("", 2, -1, 0, 3, -1, 0, -2, -1, 0));
    }

    @Test
    void sculptPlacesPackedIceOnTheAimedBlockAndKeepsWhatIsThere() throws Exception {
        told(start(null), "fill 0 1 3 0 1 3 stone\nfill 0 5 3 0 5 3 stone\nSteve /glacier sculpt pillar", "Sculpted pillar!");
        assertEquals("PACKED_ICE STONE PACKED_ICE AIR", run("", 0, 2, 3, 0, 5, 3, 0, 17, 3, 0, 18, 3));
    }

    @Test
    void frostwandGoesToAnOnlinePlayerAndOnceToOneWhoRejoins() throws Exception {
        StandInPlayer steve = start(null);
        run("join Alex\nquit Alex\n/frostwand give steve\n/frostwand give Alex");
        StandInPlayer alex = server.join("Alex");
        run("quit Alex\njoin Alex");
        assertEquals(BLAZE_ROD, steve.getInventory().getItemInMainHand().getType());
        assertEquals(BLAZE_ROD, alex.getInventory().getItemInMainHand().getType());
        assertEquals(1, alex.messages.stream().filter(m -> m.endsWith("Frost Wand has arrived!")).count());
    }

    @Test
    void rightClickFreezesABurstAroundTheAimedBlock() throws Exception {
        // Aimed straight down at stone: the water, and the air on stone or on new ice, freeze.
        told(start(null), "/frostwand give Steve\nfill 2 -1 0 2 -1 0 water\ntp Steve 0.5 0 0.5 0 90\nclick Steve right",
                "Frost burst! Froze 48 blocks.");
        assertEquals("ICE ICE ICE AIR", run("", 2, -1, 0, 2, 0, 2, 0, 2, 0, 0, 3, 0));
    }

    @Test
    void leftClickCagesTheMobInSightUntilTheTrapEnds() throws Exception {
        StandInPlayer steve = start(null);
        told(steve, "/frostwand give Steve\nclick Steve left", "No mob in your sights.");
        told(steve, "spawn zombie 0.5 0 5.5\nclick Steve left", "Trapped ZOMBIE!");
        assertEquals("ICE ICE AIR", run("", 1, 0, 5, 0, 2, 5, 0, 1, 5));
        ticks(199);
        assertEquals("ICE", run("", 1, 0, 5));
        ticks(1);
        assertEquals("AIR", run("", 1, 0, 5));
    }

    @Test
    void frozenIceMeltsAtTheNextCheckUnlessChangedAndObsidianStays() throws Exception {
        start("melt:\n  delay-ticks: 0");
        run("fill 1 -1 0 2 -1 0 water\nfill -1 -1 0 -1 -1 0 lava\nSteve /freeze\nfill 2 -1 0 2 -1 0 stone");
        ticks(19);
        assertEquals("ICE", run("", 1, -1, 0));
        ticks(1);
        assertEquals("WATER STONE OBSIDIAN", run("", 1, -1, 0, 2, -1, 0, -1, -1, 0));
    }

    @Test
    void operatorsWhoJoinGetTheAdminNotice() throws Exception {
        StandInPlayer steve = start(null);
        server.op("Admin");
        told(server.join("Admin"), "", "GlacierForge v1.0\u00a77 by Dravinia");
        assertEquals(List.of(), steve.messages);
    }

    @Test
    void errorPathsAnswerAndChangeNothing() throws Exception {
        StandInPlayer steve = start("frostwand:\n  trap-mobs: false");
        StandInPlayer alex = server.join("Alex");
        run("/freeze\n/glacier sculpt\n/frostwand give Alex\nfill 0 -1 0 1 -1 0 water");
        assertEquals(List.of("Players only.", "Players only."), server.consoleMessages.subList(0, 2));
        told(steve, "Steve /freeze abc", "Invalid radius.");
        told(steve, "Steve /freeze 0", "Froze 1 blocks in radius 1.");
        told(steve, "Steve /glacier", "Usage: /glacier sculpt [sphere|wall|pillar|dome]");
        told(steve, "Steve /frostwand", "Usage: /frostwand give <player>");
        told(steve, "Steve /glacier sculpt cube", "Unknown shape. Use: sphere, wall, pillar, dome");
        told(steve, "Steve /frostwand give Nobody", "Player not found.");
        assertEquals("ICE WATER AIR", run("", 0, -1, 0, 1, -1, 0, 0, 0, 0));
        steve.getInventory().addItem(new ItemStack(BLAZE_ROD));
        told(steve, "click Steve right", "Player not found.");
        told(alex, "click Alex right", "No target in range.");
        told(alex, "click Alex left", "Mob trapping is disabled.");
    }
}
