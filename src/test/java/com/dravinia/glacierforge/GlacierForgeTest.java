/*
 * Drives GlacierForge through StandInServer as console users and players would, then checks chat
 * lines and block types. start makes a fresh server in the temporary folder and writes config.yml
 * first when one is given, so enable reads it. It then loads the plugin and joins Steve at 0.5, 0,
 * 0.5 looking along +z. told compares only the newest chat line, so a step that says nothing
 * leaves the earlier line in place.
 */
package com.dravinia.glacierforge;

import static org.bukkit.Material.BLAZE_ROD;
import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.*;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.StandInServer;

// Runs GlacierForge in the stand-in server, as players would.
class GlacierForgeTest {
    @TempDir
    Path folder;
    Path configFile;
    StandInServer server;

    // config, unless null, becomes config.yml before enable
    void start(String config) throws Exception {
        server = new StandInServer(folder.toFile());
        configFile = Files.createDirectories(folder.resolve("plugins/GlacierForge")).resolve("config.yml");
        // Written before load, since the default copy skips a file that already exists.
        if (config != null) Files.writeString(configFile, config);
        server.load(getClass().getClassLoader());
        server.join("Steve");
    }

    // runs console lines, then names the blocks at each x, y, z
    String run(String lines, int... xyz) {
        lines.lines().forEach(server::run);
        String types = "";
        // The numbers go in threes, so two triples give two types, such as ICE WATER.
        for (int i = 0; i < xyz.length; i += 3) types += " " + server.getBlockAt(xyz[i], xyz[i + 1], xyz[i + 2]).getType();
        return types.trim();
    }

    void told(String lines, String message) {
        run(lines);
        assertEquals(message, server.chat.get(server.chat.size() - 1));
    }

    @Test
    void enableWritesDefaultConfigAndObeysAnEditedOne() throws Exception {
        start(null);
        assertTrue(Files.readString(configFile).contains("max-radius: 20"));
        // Same folder again: the edited file replaces the default, so the asked radius 9 comes out
        // as 2.
        start("freeze:\n  max-radius: 2");
        told("Steve /freeze 9", "[Steve] Froze 0 blocks in radius 2.");
    }

    @Test
    void freezeTurnsWaterToIceAndLavaToObsidianInItsRadius() throws Exception {
        start(null);
        told("fill 2 -1 0 3 -1 0 water\nfill -2 -1 0 -2 -1 0 lava\nSteve /freeze 3", "[Steve] Froze 2 blocks in radius 3.");
        // Water at x 3 stays, so the 2 frozen blocks are x 2 and the lava at x -2.
        assertEquals("ICE WATER OBSIDIAN", run("", 2, -1, 0, 3, -1, 0, -2, -1, 0));
    }

    @Test
    void sculptPlacesPackedIceOnTheAimedBlockAndKeepsWhatIsThere() throws Exception {
        start(null);
        // The eye at y 1.62 looking along +z meets the stone at 0 1 3; packed ice fills y 2 to 17
        // above it, except the stone at y 5.
        assertEquals("PACKED_ICE STONE PACKED_ICE AIR", run("fill 0 1 3 0 1 3 stone\nfill 0 5 3 0 5 3 stone\n"
                + "Steve /glacier sculpt pillar", 0, 2, 3, 0, 5, 3, 0, 17, 3, 0, 18, 3));
    }

    @Test
    void frostwandGoesToAnOnlinePlayerAndOnceToOneWhoRejoins() throws Exception {
        start(null);
        // Alex is offline when given the wand, and lowercase steve still finds Steve; Alex gets
        // the wand at his next join and the message only once.
        run("join Alex\nquit Alex\n/frostwand give steve\n/frostwand give Alex\njoin Alex\nquit Alex\njoin Alex");
        assertEquals(BLAZE_ROD, server.getPlayerExact("Steve").getInventory().getItemInMainHand().getType());
        assertEquals(BLAZE_ROD, server.getPlayerExact("Alex").getInventory().getItemInMainHand().getType());
        assertEquals(1, server.chat.stream().filter("[Alex] Your Frost Wand has arrived!"::equals).count());
    }

    @Test
    void rightClickFreezesABurstAroundTheAimedBlock() throws Exception {
        start(null);
        // aimed at stone in the air: water freezes, and air next to stone or new ice
        told("/frostwand give Steve\nfill 0 11 4 0 11 4 stone\nfill 0 13 4 0 13 4 water\ntp Steve 0.5 10 0.5\nclick Steve right",
                "[Steve] Frost burst! Froze 55 blocks.");
        // The tp to y 10 puts the eye at 11.62, level with the stone at 0 11 4 that the aim met.
        assertEquals("ICE ICE AIR", run("", 0, 13, 4, -1, 11, 4, -3, 11, 4));
    }

    @Test
    void leftClickCagesTheMobInSightUntilTheTrapEnds() throws Exception {
        start(null);
        told("/frostwand give Steve\nclick Steve left", "[Steve] No mob in your sights.");
        told("spawn zombie 0.5 0 5.5\nclick Steve left", "[Steve] Trapped ZOMBIE!");
        assertEquals("ICE ICE AIR", run("", 1, 0, 5, 0, 2, 5, 0, 1, 5));
        // 199 more ticks leave the cage standing; the 200th removes it.
        for (int i = 1; i < 200; i++) server.tick();
        assertEquals("ICE", run("", 1, 0, 5));
        server.tick();
        assertEquals("AIR", run("", 1, 0, 5));
    }

    @Test
    void frozenIceMeltsAtTheNextCheckUnlessChangedAndObsidianStays() throws Exception {
        start("melt:\n  delay-ticks: 0");
        run("fill 1 -1 0 2 -1 0 water\nfill -1 -1 0 -1 -1 0 lava\nSteve /freeze\nfill 2 -1 0 2 -1 0 stone");
        // With delay 0 the first check is the 20th tick; the stone put over x 2 and the obsidian
        // stay.
        for (int i = 1; i < 20; i++) server.tick();
        assertEquals("ICE", run("", 1, -1, 0));
        server.tick();
        assertEquals("WATER STONE OBSIDIAN", run("", 1, -1, 0, 2, -1, 0, -1, -1, 0));
    }

    @Test
    void operatorsWhoJoinGetTheAdminNotice() throws Exception {
        start(null);
        // Opped before joining; a chat size of 1 shows Steve, not an operator, got nothing.
        told("op Admin\njoin Admin", "[Admin] GlacierForge v1.0 by Dravinia");
        assertEquals(1, server.chat.size());
    }

    @Test
    void errorPathsAnswerAndChangeNothing() throws Exception {
        start("frostwand:\n  trap-mobs: false");
        told("/freeze", "[console] Players only.");
        told("/glacier sculpt", "[console] Players only.");
        told("fill 0 -1 0 1 -1 0 water\nSteve /freeze abc", "[Steve] Invalid radius.");
        // A radius of 0 comes out as 1, freezing only the water at x 0.
        told("Steve /freeze 0", "[Steve] Froze 1 blocks in radius 1.");
        told("Steve /glacier", "[Steve] Usage: /glacier sculpt [sphere|wall|pillar|dome]");
        told("Steve /frostwand", "[Steve] Usage: /frostwand give <player>");
        told("Steve /glacier sculpt cube", "[Steve] Unknown shape. Use: sphere, wall, pillar, dome");
        told("Steve /frostwand give Nobody", "[Steve] Player not found.");
        assertEquals("ICE WATER AIR", run("", 0, -1, 0, 1, -1, 0, 0, 0, 0));
        server.getPlayerExact("Steve").getInventory().addItem(new ItemStack(BLAZE_ROD));
        // A blaze rod not given as a wand does nothing, so the newest line is still the earlier
        // reply.
        told("click Steve right", "[Steve] Player not found.");
        told("join Alex\n/frostwand give Alex\nclick Alex right", "[Alex] No target in range.");
        told("click Alex left", "[Alex] Mob trapping is disabled.");
    }
}
