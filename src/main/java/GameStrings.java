/**
 * Holds the game's text and resource tables as static constants, with no logic of its own. Most
 * tables are two-dimensional and meant to be read together by shared indices. The dialogue tables
 * pair by speaker row. The map, sprite, image, zone-sprite and tile tables share one
 * [level][scene] shape with rows of 17, 9, 7 and 5 entries. The menu and quest tables come both as
 * 2×3 grids and as flat six-entry lists that hold the same text in row order. The item table pairs
 * each name with its description by column.
 */
public class GameStrings {
    /**
     * Each row holds a single speaker label ending in a full-width colon. Row i names the speaker
     * of every line in row i of dialogueLines, so a caller reads the label as
     * dialogueSpeakers[i][0]. There are 11 rows to match the 11 rows of dialogueLines, and the
     * last row's label is empty.
     */
    static final String[][] dialogueSpeakers = {{"慕风："}, {"慕苍："}, {"小乔："}, {"村长："}, {"子空："}, {"文丑："}, {"士兵："}, {"徐晃："}, {"许褚："}, {"袁绍："}, {""}};
    /**
     * Rows are grouped by speaker and line up with dialogueSpeakers, so dialogueLines[3][0] is
     * spoken by the label at dialogueSpeakers[3][0]. Rows differ widely in length, so check each
     * row's own length before indexing. Nearly every line starts with three full-width spaces as a
     * built-in indent, so text added here should keep that prefix to render the same way.
     */
    static final String[][] dialogueLines = {{"　　　哎...也不知道哪家的闺女，多看两眼就惹了一群官兵追杀我，幸亏跑的快，要不小命都没了",

    "　　　哼...这个仇一定要报。",

    "　　　不气盛叫年轻人吗，管你公主母主都逃不了我的手掌心",

    "　　　恩，估计山里的狼都快恨死我了。跟我去吧，我帮你抓只兔子养怎么样。",

    "　　　切，不去拉倒，等我抓了兔子就吃了它。",

    "　　　终于杀完了。哎…一点难度也没有。赶紧回去吧。",

    "　　　爹，我回来了….这是怎么回事？",

    "　　　老村长，这是怎么回事，村子怎么这样了。我爹呢…",

    "　　　那我爹呢，还有其他村民都去哪了，老村长你醒醒快告诉我。",

    "　　　什么？是那帮土匪干的，无耻之徒我这就去把他们全杀了。",

    "　　　老村长，老村长你怎么了，坚持会我这就带你去找大夫。",

    "　　　什么事您说，我一定办到….",

    "　　　村长….。",

    "　　　老村长，您放心的，答应你的事我一定办到。",

    "　　　难道我就这么死了吗，我还有大仇未报…",

    "　　　这是哪里？我还活着吗？",

    "　　　呀…还真有个人，哈哈我还活着，太好了。我要去报仇。",

    "　　　医药费？….老爷爷我的父亲还有村民都在土匪手里还不知道生死。您就让我去吧。",

    "　　　能有什么好方法，不是你死就是我亡。拼了命我也要救出他们。",

    "　　　雪岭？我会谨记您说的话，他日能报仇雪恨，定来拜谢您老人家。",

    "　　　豹子们，你们藏哪了，快出来...",

    "　　　快出来啊，我来给你们送吃的了",

    "　　　坚持住！！我马上就来救你们...",

    "　　　看来这就是深云山豹啊！哈哈！我的下酒菜，你可千万别跑。",

    "　　　那个告示牌写的是什么？我得去看看",

    "　　　哼!找的就是你们这帮土匪!",

    "　　　这里应该就是霸王寨了，还是小心为好。",

    "　　　咦？哪来的风声，一定有好地方。先把这土匪解决掉再说。",

    "　　　这个死公主，帮手还真多。看来又要一番苦战了。",

    "　　　别管我是谁，快把你抓的那些村民放了，否则饶不了你。",

    "　　　住嘴，他们都是我的兄弟姐妹，不是什么奴隶..",

    "　　　你这个丧尽天良的败类，今天我就替天行道。",

    "　　　父亲，小乔，你们在哪，我已经把那群土匪都杀了。难道我真的再也见不到你们了吗？",

    "　　　回去找子空吧，他说不定有什么好办法。",

    "　　　老人家，我回来了。",

    "　　　怎么会,土匪是清理干净了，可是要找的人却没找到，说是被徐晃抓走了，我可怎么办啊。",

    "　　　什么？老人家难道知道这个人吗？",

    "　　　管他是什么虎将还是猫将，军营我是闯定了。我这就去救出他们。",

    "　　　这是什么？",

    "　　　老人家谢谢了，后会有期。",

    "　　　前面就是子午山了。不知父亲和小乔在不在这里，对了先试试老头子的新技能，说不定又再骗我。",

    "　　　哈哈，找的就是吴军要塞。",

    "　　　真是不堪一击，不过还是小心为好，再原路检查一遍吧。",

    "　　　断肠崖？好一个易守难攻的要塞，这一定有重兵把守，我得加倍小心。",

    "　　　军营？都是一群土匪而已。除了会欺压百姓还会什么？",

    "　　　怎么不嚣张了，说…那可恶的公主上哪去了。",

    "　　　到底在哪，别啰唆的，小心我一刀要了你的命。",

    "　　　说实话，我的剑可是不长眼的。",

    "　　　今天算你走运，快滚吧…",

    "　　　闭嘴。再不滚我就改变主意了…",

    "　　　可算是跑出子午山这个鬼地方了，到处都是官兵..还是真是危险。",

    "　　　不好，前面又是一群人，不管了先消灭了再说。",

    "　　　可算是到麒麟谷了。阴气重重的真不是个好地方。",

    "　　　重兵把守的洞口，看来来对地方了。",

    "　　　喂？老头，你是人还是鬼",

    "　　　不会吧，这帮畜生，老虎不发威还真把我当成病猫了。",

    "　　　什么？我这就去找勾云散。你再坚持一会。",

    "　　　别说了，一人做事一人当。我可不会临阵退缩。",

    "　　　你打的我还少啊，死老头。我可不想让你因为我而死，要不下辈子被你这恶鬼缠上了，我还怎么过我的幸福生活....",

    "　　　嘿嘿，哪能啊。你就老实呆着吧，我去去就来。",

    "　　　再坚持一会。回头我一定让那可恶的公主给你端茶倒水陪不是",

    "　　　勾云散这东西到底在哪，先去东边看看。",

    "　　　看来这就是勾云散了吧。时间不多了，赶紧回去救人。",

    "　　　老头，你在哪。",

    "　　　老头儿，我回来了，你在哪？",

    "　　　老头……你...你怎么了。你说话啊 ，别吓我。",

    "　　　….怎么会这样。",

    "　　　不…我一定要救您！",

    "　　　别说了….求您别说了，都是我的错！",

    "　　　老人家！",

    "　　　你们这帮畜生，我要把你们碎尸万段…..",

    "　　　还有人吗？都给我滚出来！今天我要用这里所有人血来祭老人家的在天之灵。",

    "　　　要的就是你的命！！",

    "　　　老人家，你可以安息了。…",

    "　　　青龙城，哼…这公主可真是享尽荣华富贵了…今天就绑了你让你体验体验吃粗糠的感觉。",

    "　　　废话真多….",

    "　　　想跑？没那么容易….",

    "　　　不好，跑了一个。擒贼先擒王，人越多对我越不利，先杀进去再说..",

    "　　　怎么一个人都没有，不好，中埋伏了。",

    "　　　不宜恋战，冲进去，前面应该就是皇帝住的地方了。",

    "　　　热身完毕!",

    "　　　你没有资格赢得民心，更没有资格赢得整个天下，今天就送你上路。",

    "　　　得民心者得天下，你安心的去吧。",

    "　　　傻丫头，不是我还是谁。",

    "　　　一切都结束了。我们回去吧。",

    "　　　我会盖房子，我会打猎，我还会保护你…你就给我做饭，洗衣服，生孩子就行了…"},

    {"　　　你还好意思说，现在三国争霸，兵荒马乱的，惹谁不好，非得惹位公主。这下好了，这儿算是容不下你了，快逃命去吧。",
    "　　　哎...年轻人不要太气盛。",
    "　　　小兔崽子，还不都是你害的，全村的人都被抓起来了。",
    "　　　别过来，这些毒气都是千年蝎毒，没有麒麟洞的勾云散你是过不来的。",
    "　　　等等，我这把老骨头也值不了几个钱了。",
    "　　　还真是冥顽不灵，也不知道你小子坏了哪根筋。我要是你爹早把你打死了。",
    "　　　你个小兔崽子，两天不收拾你就浑身长刺",
    "　　　快走。官兵来了，记得在麒麟洞找到勾云散再来。",
    "　　　咳…咳…孩子，你来了。还以为连最后一面都见不到你了。",
    "　　　人各有命，我这把老骨头也该是时候休息了。",
    "　　　孩子，我能见你最后一面已经很知足了…咳….咳…",
    "　　　天命难违….去吧，孩子…我…我…该走了！"
    },
    {"　　　又去打猎啊。",
    "　　　我才不去呢，我要给村长爷爷做饭了。",
    "　　　哼…你真残忍，不理你了。",
    "　　　深云山？不会的…不会的…",
    "　　　父王，放过他吧，我想肯定是发生了什么，要不谁愿意冒着生命危险来独闯皇城。",
    "　　　我可跟他没关系，哼...反正你不能伤害她。我去找文丑叔叔去，好久没去军营玩了。",
    "　　　深云山…难道真的是他？不会的，不会的…",
    "　　　慕风哥，真的是你吗？",
    "　　　我就知道你肯定会来。", "　　　恩…", "　　　我们以后怎么办？",
    "　　　真讨厌…",
    "　　　父王，孩儿回来了。",
    "　　　高兴什么啊，遇见一个呆傻蠢笨的流氓...",
    "　　　倒是没那么严重，不至于千里迢迢再把他抓来了...",
    "　　　哎呀，都说了没事了。不理你了，我回去休息了。",
    "　　　也不知道那个大笨蛋怎么样了，可千万别出事啊。哎...都怪我一时冲动。"
    },
    {"　　　孩子，别问了，快跑吧，村子被土匪袭击了….",
    "　　　咳…咳…那些天煞的土匪把人们都抓走当奴隶了…",
    "　　　等等….孩子别去。他们人很多，…咳…咳。",
    "　　　咳..孩子不用费心了，老夫活了这么久也知足了。能答应我件事吗？",
    "　　　一定要救出小乔…好好照顾她……她….是个好孩子。"
    },

    {"　　　咳咳….你小子真是愚笨，没看见房子这站个人吗？是我救了你。",

    "　　　站住。身体刚恢复又要去送死吗？死也可以，把这次的医药费留下在走。",

    "　　　哈哈，难道你就不想知道救出你父亲的方法吗？",

    "　　　有勇无谋，念你救父心切，我不妨告诉你，深云山有需要神秘的雪岭，找到它会让你功力倍增。行了。去吧。",

    "　　　瞧你垂头丧气的样子，没打过那群土匪让他们给赶回来了吗？",

    "　　　徐晃？吴国的一个将军啊 。",

    "　　　恩，这个人一直霸占着子午山，是吴国的一员虎将啊。想要闯军营可不是那么容易。",

    "　　　呵呵真是初生牛犊不怕虎啊…去之前送你两个礼物。拿着。",

    "　　　闯军营可不是一招半式的那么简单。这本书能教你召唤自然力量，对你会有帮助的",

    ""},

    {"　　　哪来的毛头小孩，赶紧回家。",

    "　　　哈哈，口气还不小，找死。",

    "　　　你到底是什么人。",

    "　　　没想到啊，竟然败在了你的手里，你到底是谁？",

    "　　　哈哈哈，原来你是来救那些奴隶的…",

    "　　　这辈子你也别想见到他们了，已经被徐晃的人押走充军了…"},

    {"　　　什么人，这是吴军要塞，识相的赶紧滚开。",

    "　　　敬酒不吃吃罚酒，纳命来。",

    "　　　谁？是谁在里面说话。",

    "　　　你个老不死的！又偷懒！赶紧去干活！",

    "　　　是谁在那大喊大叫的！",

    "　　　你是谁？来人啊 ，有人闯进麒麟洞了。",

    "　　　哪来的刁民，知道擅闯龙城是什么后果吗？",

    "　　　好大的胆子，来人啊把他拿下。",

    "　　　快去通知大王，有刺客…多派点人来。",

    "　　　是，王统领。",

    "　　　果然初生牛犊不怕虎啊…小小年纪就能突破皇城杀到朱雀殿来…不过也到此为止了。",

    "　　　报--------",

    "　　　回大王..有人闯进青龙城了…守城的士兵死伤很多。您要不要避一避..",

    "　　　是个年轻人，身手很好。",

    "　　　据麒麟洞传来的消息。好像来自深云山，具体叫什么就不知道了…"},

    {"　　　小子你可知道擅闯军营是什么罪。这里容不得你来撒野",

    "　　　英雄饶命……英雄饶命啊 ….",

    "　　　公主对你并没有恶意，这又是何必呢？",

    "　　　我说…，她临走的时候说去深云山了。",

    "　　　我有一百个脑袋也不敢对您撒谎啊…",

    "　　　其实公主人很不错的，我相信一定是有什么误会…"},

    {"　　　哦？是谁这么口出狂言！",

    "　　　原来是个黄口小儿….这么猖狂，来吃你爷爷一锤子！"},

    {"　　　什么事….慌慌张张的。",

    "　　　什么人这么大胆…",

    "　　　什么？你们这群饭桶，连一个年轻人都抓不住，养你们干吗用。到底是什么人查清楚没。",

    "　　　深云山？听都没听过的名字，我倒要看看他能有什么本事。",

    "　　　丫头…莫非他就是你的那个呆傻蠢笨的人？",

    "　　　哈哈哈哈，没想到我的女儿还有害羞的时候，放心吧，我不会伤害他的。不过还是要杀杀他的锐气…年轻人太气盛可不好",

    "　　　哪来的妖民，胆敢在本王面前放肆。",

    "　　　你可算是回来了。，这回玩高兴了吧...",

    "　　　谁这个大胆，为父马上叫人抓他回来。",

    "　　　那怎么能行，你贵为公主，怎么..",

    "　　　你这孩子..."},

    {"。"}};

    /**
     * Each row is one level and each column one scene of that level, with rows of 17, 9, 7 and 5
     * entries. Paths start with a slash, the form used for classpath resource lookups. The same
     * [level][scene] pair selects matching entries in spritePaths, imagePaths and zoneSpritePaths,
     * so adding a scene here means adding a column at the same position in all four tables.
     */
    public static final String[][] mapPaths = {{"/map/Map0_0.map","/map/Map0_1.map","/map/Map0_2.map","/map/Map0_3.map",
            "/map/Map0_4.map","/map/Map0_5.map","/map/Map0_6.map","/map/Map0_7.map","/map/Map0_8.map","/map/Map0_0.map","/map/Map0_0.map"
            ,"/map/Map0_11.map","/map/Map0_12.map","/map/Map0_13.map","/map/Map0_14.map","/map/Map0_15.map","/map/Map0_16.map"},
            {"/map/Map1_0.map","/map/Map1_1.map","/map/Map1_2.map","/map/Map1_3.map","/map/Map1_4.map","/map/Map1_5.map","/map/Map1_6.map",
            "/map/Map1_7.map","/map/Map1_8.map"},{"/map/Map2_0.map","/map/Map2_1.map","/map/Map2_2.map","/map/Map2_3.map",
            "/map/Map2_4.map","/map/Map2_5.map","/map/Map2_6.map"},{"/map/Map3_0.map","/map/Map3_1.map","/map/Map3_2.map",
            "/map/Map3_3.map","/map/Map3_4.map"}};
    /**
     * Same shape as mapPaths. Several scenes share one sprite file, so a column can differ from
     * its neighbours only where the level changes scenery. The trailing comma in the third row
     * adds no element, and that row still has 7 entries.
     */
    public static final String[][] spritePaths = {{"/map/map0.sprite","/map/map0.sprite","/map/map0.sprite","/map/map0.sprite",
            "/map/map0.sprite","/map/map0.sprite","/map/map0.sprite","/map/map0.sprite","/map/map0.sprite","/map/map0.sprite",
            "/map/map0.sprite","/map/map0.sprite","/map/map0.sprite","/map/map0.sprite","/map/map0.sprite","/map/map0.sprite","/map/map0.sprite"},
            {"/map/map1.sprite","/map/map1.sprite","/map/map1.sprite","/map/map1.sprite","/map/map1.sprite","/map/map1.sprite","/map/map1.sprite",
            "/map/map1.sprite","/map/map1.sprite"},
            {"/map/map1.sprite","/map/map2wai.sprite","/map/map2wai.sprite","/map/map2.sprite","/map/map2.sprite","/map/map2.sprite","/map/map1.sprite",},
            {"/map/mapwai.sprite","/map/mapwai.sprite","/map/mapnei.sprite","/map/mapnei.sprite","/map/mapnei.sprite"}};
    /**
     * Image files that sit beside the sprite files at the same [level][scene] position. For
     * example, level 2, scene 1 pairs the "map2wai" sprite with the "map2wai" image. The last
     * level switches files partway through its row.
     */
    public static final String[][] imagePaths = {{"/map/map0.png","/map/map0.png","/map/map0.png","/map/map0.png","/map/map0.png","/map/map0.png","/map/map0.png",
            "/map/map0.png","/map/map0.png","/map/map0.png","/map/map0.png","/map/map0.png","/map/map0.png","/map/map0.png","/map/map0.png","/map/map0.png","/map/map0.png"},
            {"/map/map1.png","/map/map1.png","/map/map1.png","/map/map1.png","/map/map1.png","/map/map1.png","/map/map1.png","/map/map1.png","/map/map1.png"},
            {"/map/map1.png","/map/map2wai.png","/map/map2wai.png","/map/map2.png","/map/map2.png","/map/map2.png","/map/map1.png"},
            {"/map/mapwai.png","/map/mapwai.png","/map/neicheng1.png","/map/neicheng1.png","/map/neicheng1.png"}};
    /**
     * A third per-scene sprite set with the same 17/9/7/5 row shape. It must stay column-aligned
     * with mapPaths, spritePaths and imagePaths.
     */
    public static final String[][] zoneSpritePaths = {{"/map/zmap0.sprite","/map/zmap0.sprite","/map/zmap0.sprite","/map/zmap0.sprite",
            "/map/zmap0.sprite","/map/zmap0.sprite","/map/zmap0.sprite","/map/zmap0.sprite","/map/zmap0.sprite","/map/zmap0.sprite",
            "/map/zmap0.sprite","/map/zmap0.sprite","/map/zmap0.sprite","/map/zmap0.sprite","/map/zmap0.sprite","/map/zmap0.sprite","/map/zmap0.sprite"},
            {"/map/zhedang1.sprite","/map/zhedang1.sprite","/map/zhedang1.sprite","/map/zhedang1.sprite","/map/zhedang1.sprite","/map/zhedang1.sprite","/map/zhedang1.sprite",
            "/map/zhedang1.sprite","/map/zhedang1.sprite"},
            {"/map/zhedang1.sprite","/map/zhedang2wai.sprite","/map/zhedang2wai.sprite","/map/zhedang2.sprite","/map/zhedang2.sprite","/map/zhedang2.sprite","/map/zhedang1.sprite",},
            {"/map/zmapwai.sprite","/map/zmapwai.sprite","/map/zmapnei.sprite","/map/zmapnei.sprite","/map/zmapnei.sprite"}};

    /**
     * A single row that is a permutation of 0 to 3, so each of the four values appears exactly
     * once.
     */
    public static final int[][] sequenceIndices = {
            {2, 3, 1, 0},
    };
    /**
     * One row per level, marked by the original level comments. Row lengths 17, 9, 7 and 5 match
     * mapPaths. Every value is smaller than its row's length: row 0 tops out at 15 of 17, and row
     * 1 at 6 of 9. Values may repeat, as the 3 at the end of row 0 and the repeated 5 and 3 in row
     * 1 show.
     */
    public static final int[][] tileIndices = {
            //第1关
            {0,1,2,3,4,5,6,7,8,9,10,11,12,13,14,15,3},
            //第2关
            {5,4,1,3,2,0,5,3,6},
            //第3关
            {5,2,1,0,3,4,2},
            //第4关
            {0,1,2,3,4},
    };

    /**
     * A 2×3 grid of menu entries with "1." to "3." numbering built into the text. menuLabels holds
     * the same entries without the numbers at the same indices.
     */
    static final String[][] menuOptions = {
            {"1.惊风雨", "2.探雪岭", "3.七伤药"},
            {"1.行天道", "2.战群雄", "3.断肠崖"}
    };

    /**
     * Unnumbered copy of menuOptions, indexed identically. Editing an entry in one table means
     * editing it in the other.
     */
    static final String[][] menuLabels = {
            {"惊风雨", "探雪岭", "七伤药"},
            {"行天道", "战群雄", "断肠崖"}
    };

    /**
     * Task text indexed like menuOptions, so [row][col] describes the entry at
     * menuOptions[row][col]. The flat questNames array holds the same strings in row order, and
     * [r][c] there is questNames[r*3+c]. For example, [1][2] maps to index 5.
     */
    static final String[][] questDescriptions = {
            {"杀死15只野兽", "寻找雪岭密室", "收集15个混元散"},
            {"杀死15个敌兵", "消灭子午山敌兵20个", "断肠崖寻找失踪村民"}
    };

    /**
     * Place names per level, with rows of 8, 9, 7 and 5 entries. Only the first row differs in
     * length from the 17-scene first row of mapPaths, and one name appears twice in the second
     * row.
     */
    static final String[][] locationNames = {
            {"深云山路", "深云山林", "深云山涧", "深云雪岭", "雪岭密室", "霸王山路", "霸王寨", "求仙镇"},
            {"子午山路", "子午山", "断肠崖", "烽火山谷", "烽火山路", "断肠峰", "烽火山谷", "军营前哨", "烽火村"},
            {"子午山底", "麒麟谷", "麒麟谷", "风波洞", "风波洞", "风波洞", "响水泉"},
            {"青龙城", "皇城道", "玄武走廊", "白虎厅", "朱雀殿"}
    };

    /**
     * One multi-line block made of bracketed section headers, each followed by its body. Sections
     * are separated by "\n". The last section states the movement controls: number keys 2, 8, 4
     * and 6, or the arrow keys.
     */
    static final String introText =
            "[游戏名称]\n" +
                    "三国封神传\n" +
                    "[内容简介]\n" +
                    "流萤飞火透窗栊，是非烦恼酒意浓。仗剑立马闻战鼓，莺歌燕舞皆成空。游戏独有四处探宝系统，六大隐藏地图，九种超强武将技，更有十五个独立场景，数十种神兵利器绝对让您大呼过瘾。三国封神传带您打造巅峰对决！期待您的体验！\n" +
                    "[操作说明]\n" +
                    "数字键2、8、4、6或上下左右导航键分别为向上、下、左、右移动。";

    /**
     * Fifteen one-line key prompts. The first four cover movement in the order right, left, up,
     * down, using keys 6, 4, 2 and 8, which is not the up, down, left, right order of introText.
     * The rest cover attack, skills, the two consumables and the menu and equipment screens.
     */
    static final String[] keyHints = {
            "请按6号键向右移动",
            "请按4号键向左移动",
            "请按2号键向上移动",
            "请按8号键向下移动",
            "请按5号键使用普通攻击",
            "请按1、3号键释放人物技能",
            "请按*号键使用混元丹",
            "请按#号键使用返生丸",
            "按左软键调出菜单",
            "请按5号键查看人物信息",
            "请按6号键选择装备栏",
            "请按8号键选择装备",
            "请按5号键确认装备",
            "请按5号键佩戴装备",
            "请按右软键退出"
    };

    /**
     * Two blocks of opening text. The second has line breaks already placed every few characters,
     * so it shows with fixed wrapping rather than reflowing to the screen width.
     */
    static final String[] prologueText = {
            "无情剑兮剑无情\n一骑绝尘恐惊梦\n破鞘挥斩帝王旗\n红颜一笑醉清风\n",
            "　　东汉末年皇权衰落\n，民不聊生。人说乱世\n出英雄，且不谈运筹帷\n幄决胜千里，在这乱世\n之中能够自保，于万里\n江山中求一地生息已是\n不易，欲闻达于诸侯，\n崛起于乱世者，非天地\n人皆备不可为之...\n.  "
    };

    /**
     * The six menuLabels entries flattened in row order, each with a leading space. Index 3 is
     * menuLabels[1][0].
     */
    static final String[] shortLabels = {" 惊风雨", " 探雪岭", " 七伤药", " 行天道", " 战群雄", " 断肠崖"};
    /**
     * Flat copy of questDescriptions in row order, indexed as row*3+col. Both tables must be
     * edited together.
     */
    static final String[] questNames = {"杀死15只野兽", "寻找雪岭密室", "收集15个混元散", "杀死15个敌兵", "消灭子午山敌兵20个", "断肠崖寻找失踪村民"};
    /**
     * Four titles, one per level, matching the four rows of the level tables. The last two entries
     * are identical.
     */
    static final String[] chapterTitles = {"大显身手", "锋芒毕露", "威震四海", "威震四海"};
    /**
     * Four level headings padded with spaces on both sides, one per level.
     */
    static final String[] levelTitles = {"    第一关   ", "    第二关   ", "    第三关   ", "    第四关   "};
    /**
     * One subtitle per level, four entries in the same order as levelTitles.
     */
    static final String[] questTitles = {"御剑惹红颜", "刺王驾勇闯皇城", "觅行踪大战军营", "不了情阴差阳错"};
    /**
     * Built like introText: bracketed headers, each followed by one line of text ending in "\n".
     */
    static final String companyInfo =
            "[公司名称]\n" +
                    "示例游戏公司\n" +
                    "[客服电话]\n" +
                    "000-00000000\n" +
                    "[客服邮箱]\n" +
                    "support@mail.example\n";

    /**
     * Two parallel rows of 30 entries each. Row 0 holds item names and row 1 holds their effects
     * at the same column. For example, column 2 pairs the first sword with "attack +50", and
     * column 27 pairs the quest item with its own note. Adding an item means adding one entry to
     * each row at the same position.
     */
    static final String[][] itemNames = {
            {"混元丹", "返生丸", "铁剑", "精钢剑", "嗜血剑", "乾坤剑", "破日", "舍利珠",
                    "风月宝链", "万里卷云", "混元盘金锁", "星辰", "碧水青龙", "魔龙之心", "金灵草", "玉龙鳞",
                    "血瓷", "玉蝉佩", "延阳佩", "勾云佩", "归元佩", "水苍", "护心符",
                    "众生符", "明玉护符", "玉清护符", "佛灵", "混元散", "破空咒", "勾云散"},
            {"恢复大量生命值", "恢复大量精力值", "攻击+50", "攻击+100", "攻击+150", "攻击+200", "攻击+250",
                    "增加生命上限10点", "增加生命上限30点", "增加生命上限50点", "增加生命上限70点", "增加生命上限100点",
                    "攻击+50", "攻击+100", "攻击+150", "攻击+200", "攻击+250",
                    "增加精力上限5点", "增加精力上限10点", "增加精力上限20点", "增加精力上限30点", "增加精力上限40点",
                    "防御+10", "防御+20", "防御+30", "防御+40", "防御+50",
                    "任务物品混元散", "忽视防御10点", "仙家解毒良药"}
    };

    /**
     * The class holds only static data, so an instance carries no state. The constructor is
     * package-private, so only code in the same package can create one.
     */
    GameStrings() {}
}
