/**
 * A class containing information about the game's resources.
 *
 * This class contains:<br>
 * 1. An array of strings, the resource paths table.<br>
 * 2. A table of integer arrays describing how each resource is laid out and loaded.
 */
public abstract class GameResources
{
    /**
     * the resourcePaths table.
     *
     * This table contains a path to a resource specified by its ID.<br>
     * The file path is valid in a JAR package.
     */
    public static final String[] resourcePaths =
    {
        "/texts_en.txt",
        "/texts_de.txt",
        "/texts_es.txt",
        "/texts_fr.txt",
        "/texts_it.txt",
        "/texts_pt.txt",
        "/logo2.png",

        "/logo1.png",
        "/bg_menu.png",
        "/title.png",
        "/button_home.png",
        "/button_drop.png",
        "/button_pause.png",
        "/playingField.png",
        "/panel_comingBlocks.png",
        "/panel_status.png",
        "/flag_united_kingdom.png",//16
        "/flag_france.png",
        "/flag_germany.png",
        "/flag_spain.png",
        "/flag_italy.png",
        "/flag_portugal.png",

        "/button_normal.png",
        "/button_selected.png",
        "/block_layer_0.png",
        "/block_layer_1.png",
        "/block_layer_2.png",
        "/block_layer_3.png",
        "/block_layer_4.png",
        "/block_layer_5.png",
        "/block_layer_6.png",
        "/block_layer_7.png",
        "/block_layer_8.png",
        "/block_layer_9.png",
        "/block_layer_0.anu",
        "/block_layer_1.anu",
        "/block_layer_2.anu",
        "/block_layer_3.anu",
        "/block_layer_4.anu",
        "/block_layer_5.anu",
        "/block_layer_6.anu",
        "/block_layer_7.anu",
        "/block_layer_8.anu",
        "/block_layer_9.anu",
        "/comingBlocks.png",
        "/arrows_vertical.png",
        "/arrows_horizontal.png",
        "/gameAnimations.png",
        "/bonus_effect_exploder.png",
        "/bonus_effect_cleanup.png",
        "/bonus_effect_filler.png",
        "/bonus_effect_laser.png",
        "/bonus_effect_shakeup.png",
        "/bonus_effect_timewarp.png",
        "/bonus_effect_levelkiller.png",
        "/block_hit_flash.png",
        "/next_circle.png",
        "/button_menu.png",


        "/comingBlocks.anu",
        "/arrows_vertical.anu",
        "/arrows_horizontal.anu",
        "/gameAnimations.anu",
        "/block_hit_flash.anu",
        "/block_hit_flash_longer.anu",
        "/next_circle.anu",
        "/button_menu.anu",

        "/bonus_block_killer.png",
        "/bonus_cleanup.png",
        "/bonus_exploder.png",
        "/bonus_filler.png",
        "/bonus_level_killer.png",
        "/bonus_shake_up.png",
        "/bonus_warp_down.png",

        "/bonus_block_killer.anu",
        "/bonus_cleanup.anu",
        "/bonus_exploder.anu",
        "/bonus_filler.anu",
        "/bonus_level_killer.anu",
        "/bonus_shake_up.anu",
        "/bonus_warp_down.anu",

        "/icon.png",
        "/music.mid"
    };


    /**
     * the resource layout table.
     *
     * For every entry, a 7-slot table of integer arrays. The first value of each array is the entry type;
     * the following values refer to indices in {@link #resourcePaths}, to other entries of this table,
     * or hold type-specific parameters.
     */
    public static final int[][][] layoutTable;
    /**
     * Runs once at class initialization. Every number below assumes the order of resourcePaths
     * above, so inserting or removing a path shifts every later index and means updating these
     * entries.
     */
    static
    {
        // Eighty-six entries of seven slots each; a slot stays null unless assigned below. Every
        // entry except 3 fills only slot 6, while entry 3 fills slots 0 to 5 and leaves slot 6
        // null, so a reader that looks up a slot must be ready for null.
        layoutTable = new int[86][7][];
        // Entries 0 to 2 are the only type-4 entries. They share every value but the third and the
        // sixth; entry 2 has 16 in the sixth position where the other two have 0.
        layoutTable[0][6] = new int[]{4,0,11988222,32,0,0,0};
        layoutTable[1][6] = new int[]{4,0,16643685,32,0,0,0};
        layoutTable[2][6] = new int[]{4,0,16703024,32,0,16,0};
        // Entry 3 is the only type-5 entry and the only one spread over several slots. Slot n
        // points to resourcePaths[n], so slot 0 gives /texts_en.txt and slot 5 gives
        // /texts_pt.txt, each with the same 96. Slot 1 being written before slot 0 has no effect,
        // since each line writes its own slot.
        layoutTable[3][1] = new int[]{5,1,96};
        layoutTable[3][0] = new int[]{5,0,96};
        layoutTable[3][2] = new int[]{5,2,96};
        layoutTable[3][3] = new int[]{5,3,96};
        layoutTable[3][4] = new int[]{5,4,96};
        layoutTable[3][5] = new int[]{5,5,96};
        // Type 1 holds a single path index. For entries 4 to 31 the path is the entry number plus
        // 2, so entry 4 is /logo2.png, entry 16 is /flag_germany.png and entry 31 is
        // /block_layer_9.png.
        layoutTable[4][6] = new int[]{1,6};
        layoutTable[5][6] = new int[]{1,7};
        layoutTable[6][6] = new int[]{1,8};
        layoutTable[7][6] = new int[]{1,9};
        layoutTable[8][6] = new int[]{1,10};
        layoutTable[9][6] = new int[]{1,11};
        layoutTable[10][6] = new int[]{1,12};
        layoutTable[11][6] = new int[]{1,13};
        layoutTable[12][6] = new int[]{1,14};
        layoutTable[13][6] = new int[]{1,15};
        layoutTable[14][6] = new int[]{1,16};
        layoutTable[15][6] = new int[]{1,17};
        layoutTable[16][6] = new int[]{1,18};
        layoutTable[17][6] = new int[]{1,19};
        layoutTable[18][6] = new int[]{1,20};
        layoutTable[19][6] = new int[]{1,21};
        layoutTable[20][6] = new int[]{1,22};
        layoutTable[21][6] = new int[]{1,23};
        layoutTable[22][6] = new int[]{1,24};
        layoutTable[23][6] = new int[]{1,25};
        layoutTable[24][6] = new int[]{1,26};
        layoutTable[25][6] = new int[]{1,27};
        layoutTable[26][6] = new int[]{1,28};
        layoutTable[27][6] = new int[]{1,29};
        layoutTable[28][6] = new int[]{1,30};
        layoutTable[29][6] = new int[]{1,31};
        layoutTable[30][6] = new int[]{1,32};
        layoutTable[31][6] = new int[]{1,33};
        // Type 3 pairs a path with an entry of this table rather than a second path. Entry 32
        // holds path 34, /block_layer_0.anu, and entry 22, whose path 24 is /block_layer_0.png;
        // entries 32 to 41 follow this pattern for layers 0 to 9.
        layoutTable[32][6] = new int[]{3,34,22};
        layoutTable[33][6] = new int[]{3,35,23};
        layoutTable[34][6] = new int[]{3,36,24};
        layoutTable[35][6] = new int[]{3,37,25};
        layoutTable[36][6] = new int[]{3,38,26};
        layoutTable[37][6] = new int[]{3,39,27};
        layoutTable[38][6] = new int[]{3,40,28};
        layoutTable[39][6] = new int[]{3,41,29};
        layoutTable[40][6] = new int[]{3,42,30};
        layoutTable[41][6] = new int[]{3,43,31};
        // Entries 42 to 55 keep the offset of 2, covering paths 44 to 57 from /comingBlocks.png to
        // /button_menu.png.
        layoutTable[42][6] = new int[]{1,44};
        layoutTable[43][6] = new int[]{1,45};
        layoutTable[44][6] = new int[]{1,46};
        layoutTable[45][6] = new int[]{1,47};
        layoutTable[46][6] = new int[]{1,48};
        layoutTable[47][6] = new int[]{1,49};
        layoutTable[48][6] = new int[]{1,50};
        layoutTable[49][6] = new int[]{1,51};
        layoutTable[50][6] = new int[]{1,52};
        layoutTable[51][6] = new int[]{1,53};
        layoutTable[52][6] = new int[]{1,54};
        layoutTable[53][6] = new int[]{1,55};
        layoutTable[54][6] = new int[]{1,56};
        layoutTable[55][6] = new int[]{1,57};
        // Each .anu file from path 58 on is paired with the entry of its image: entry 56 takes
        // /comingBlocks.anu and entry 42, which holds /comingBlocks.png.
        layoutTable[56][6] = new int[]{3,58,42};
        layoutTable[57][6] = new int[]{3,59,43};
        layoutTable[58][6] = new int[]{3,60,44};
        layoutTable[59][6] = new int[]{3,61,45};
        // Entries 59 to 66 all reuse path 61, /gameAnimations.anu, each with a different image
        // entry from 45 to 52. Those entries hold /gameAnimations.png and the seven bonus_effect
        // images.
        layoutTable[60][6] = new int[]{3,61,46};
        layoutTable[61][6] = new int[]{3,61,47};
        layoutTable[62][6] = new int[]{3,61,48};
        layoutTable[63][6] = new int[]{3,61,49};
        layoutTable[64][6] = new int[]{3,61,50};
        layoutTable[65][6] = new int[]{3,61,51};
        layoutTable[66][6] = new int[]{3,61,52};
        // Entries 67 and 68 work the other way round: two .anu files, /block_hit_flash.anu and
        // /block_hit_flash_longer.anu, share image entry 53, which holds /block_hit_flash.png.
        layoutTable[67][6] = new int[]{3,62,53};
        layoutTable[68][6] = new int[]{3,63,53};
        layoutTable[69][6] = new int[]{3,64,54};
        layoutTable[70][6] = new int[]{3,65,55};
        //new bonuses
        layoutTable[71][6] = new int[]{1,66};
        // Entries 71 to 77 hold the seven bonus images, paths 66 to 72, so from here the path is
        // the entry number minus 5.
        layoutTable[72][6] = new int[]{1,67};
        layoutTable[73][6] = new int[]{1,68};
        layoutTable[74][6] = new int[]{1,69};
        layoutTable[75][6] = new int[]{1,70};
        layoutTable[76][6] = new int[]{1,71};
        layoutTable[77][6] = new int[]{1,72};
        // Entries 78 to 84 pair each bonus .anu, paths 73 to 79, with image entries 71 to 77 in
        // the same order. For example, entry 78 joins /bonus_block_killer.anu with entry 71, which
        // holds /bonus_block_killer.png.
        layoutTable[78][6] = new int[]{3,73,71};
        layoutTable[79][6] = new int[]{3,74,72};
        layoutTable[80][6] = new int[]{3,75,73};
        layoutTable[81][6] = new int[]{3,76,74};
        layoutTable[82][6] = new int[]{3,77,75};
        layoutTable[83][6] = new int[]{3,78,76};
        layoutTable[84][6] = new int[]{3,79,77};
        // Entry 85 holds path 80, the last image; with it every one of the first 81 paths is used
        // by some entry. Path 81, the music, has no entry: GameEngine opens it by its index.
        layoutTable[85][6] = new int[]{1,80};
    }
}
