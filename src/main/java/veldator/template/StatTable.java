package veldator.template;

/**
 * Game balance tables, read by fixed index. trainingDummyStats[0] is the rival's health,
 * rangedStats[0] the commander's health, and trainingProjectileStats[2] the damage a training shot
 * deals. itemPrices counts SMS messages per purchase item. restartX[level] must stay more than a
 * screen short of TileMap's width for that level, for example 1660 + 240 < 2400.
 */
public final class StatTable
{
    public static int maxEnergy = 5;
    public static int soundIndex = 10;
    /**
     * Each stage has one row of 11 values, and all rows have the same length, so code can index
     * the rows by column.
     */
    public static final short[][] stats = { { 2, 2, 120, -1, 8, 400, 20, 5, 30, 10, 5 }, { 2, 2, 40, 120, 8, 500, 20, 10, 30, 10, 10 }, { 4, 4, 40, -1, 8, 400, 20, 10, 30, 10, 10 }, { 3, 3, 40, -1, 8, 480, 20, 10, 30, 10, 10 }, { 1, 1, 30, 120, 8, 700, 20, 20, 30, 10, 20 }, { 3, 3, 30, -1, 8, 500, 50, 30, 30, 10, 20 } };
    public static final int[] projectileStats = { 120, 10, 10 };
    // money each life upgrade costs, from life level 0 up
    public static final int[] lifeCosts = { 250, 500, 1000 };

    /**
     * Each row of the tables burstOffsets, energyTable, transformSteps and flashSteps must keep
     * its current length, because the rows are read by fixed index. The tables animatedNames and
     * animatedFiles pair by index, so entry i in one goes with entry i in the other.
     */
    public static final int[] trainingProjectileStats = { 120, 10, 30 }; public static final int[] trainingDummyStats = { 240, 40, 10 }; public static final int[] rangedStats = { 400, 20, 10, 10, 5 }; public static final int[] specialStats = { 800, 20, 10, 10, 5 }; public static final int[] bossStats = { 500, 20, 10, 10, 5 }; public static final int[] transformCosts = { 200, 300, 600 }; public static final int[] comboWindows = { 400, 600, 800, 1000 }; public static final int[] weaponCosts = { 300, 400, 500, 600 }; public static final int[] transformAnimations = { 31, 31, 31, 31 }; public static final int[] maxHealths = { 100, 200, 300, 400 }; public static final int[] roadLineSize = { 0, 5, 10, 15 }; public static final int[][] energyTable = { { 20, 20, 0 }, { 30, 30, 1 }, { 40, 40, 2 }, { 50, 50, 3 } }; public static final int[] thresholds = { 5, 7, 10, 12 }; public static final int[][] transformSteps = { { 0, 0, 0, 0 }, { 0, 0, 1, 1 }, { 0, 1, 1, 2 }, { 0, 1, 2, 3 } }; public static final int[][] flashSteps = { { 0, 10 }, { 1, 10 }, { 0, 10 }, { 0, 10 }, { 1, 10 }, { 0, 10 }, { 0, 10 }, { 1, 10 }, { 0, 10 }, { 0, 10 }, { 1, 10 }, { 0, 10 }, { 0, 10 }, { 1, 10 }, { 0, 10 } }; public static final int[][][] burstOffsets = { { { 1, 5 }, { 1, 5 } }, { { 1, 2 }, { 1, 2 } }, { { 3, 4 }, { 3, 4 } } }; public static final byte[] itemPrices = { 4, 2, 2, 2, 2, 2, 2, 2, 2 }; public static final String[] animatedNames = { "tree01.zif", "plant01.zif", "roadblock.zif", "flag.zif", "light01.zif" }; public static final String[] animatedFiles = { "deadtree.zif", "deadgrass.zif", "blood4.zif", "fireflag.zif", "twistlight.zif" }; public static final int[] restartX = { 1660, 240, 2870, 2477, 2490, 2132, 2096 };
}
