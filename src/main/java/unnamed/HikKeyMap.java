/*
 * Builds three static lookup structures once, when the class is initialised. The first maps one
 * set of long codes to another, and several keys share the same value. The second is created
 * empty. The third groups Android meta-state flags with pairs of codes from that same value range.
 * Nothing here computes a mapping: every entry is written out in the static block. Callers only
 * read the three public fields, so any change to a code has to be made in the table itself.
 */
package unnamed;

import android.view.KeyEvent;

/**
 * The class is abstract and has no instance members, so it cannot be instantiated itself; all it
 * offers is the three static fields, which are filled before any of them can be read.
 */
public abstract class HikKeyMap {
    /**
     * The map is many-to-one. For example, keys 43 and 86 both give 458801, and 256 and 288 both
     * give 392961. Looking up one of its values cannot tell you which key produced it.
     */
    public static final LongKeyMap linuxToHid;
    /**
     * Built with the no-argument constructor, after linuxToHid is complete, and given no entries
     * in this class. Because of the many-to-one ties in linuxToHid, an entry-by-entry inversion
     * would keep only one key for each shared value.
     */
    public static final LongKeyMap hidToLinux;
    /**
     * Built last in the static block. It holds three groups in the order ctrl, shift, alt, and
     * each group has exactly two entries.
     */
    public static final ModifierMapping[] modifierMappings;

    /**
     * Runs once, on first use of the class, and fills the fields in declaration order. Entries are
     * added in ascending order of their value, not their key, so keys appear out of order
     * throughout. The values fall into bands: 18 and 20, then 65666 to 65667, then 392961 to
     * 392991, then 458756 to 458983, then 786528 to 787065.
     */
    static
    {
        // The argument 0 differs from the no-argument constructor used for hidToLinux a few lines
        // below; the two maps are built differently.
        linuxToHid = new LongKeyMap(0);
        // Keys 464 and 205 give 18 and 20, the two smallest values in the table. They lie outside
        // every other band.
        linuxToHid.put(Long.valueOf(464L), Long.valueOf(18L));
        linuxToHid.put(Long.valueOf(205L), Long.valueOf(20L));
        // Keys 142 and 143 give the consecutive values 65666 and 65667. This is the only pair in
        // that band.
        linuxToHid.put(Long.valueOf(142L), Long.valueOf(65666L));
        linuxToHid.put(Long.valueOf(143L), Long.valueOf(65667L));
        // Up to 303, keys come in pairs k and k+32 that give the same value, 392961 + (k − 256).
        // For example, 260 and 292 both give 392965, and 271 and 303 both give 392976. Any key in
        // this range must be added in both places if it is added at all.
        linuxToHid.put(Long.valueOf(256L), Long.valueOf(392961L));
        linuxToHid.put(Long.valueOf(288L), Long.valueOf(392961L));
        linuxToHid.put(Long.valueOf(257L), Long.valueOf(392962L));
        linuxToHid.put(Long.valueOf(289L), Long.valueOf(392962L));
        linuxToHid.put(Long.valueOf(258L), Long.valueOf(392963L));
        linuxToHid.put(Long.valueOf(290L), Long.valueOf(392963L));
        linuxToHid.put(Long.valueOf(259L), Long.valueOf(392964L));
        linuxToHid.put(Long.valueOf(291L), Long.valueOf(392964L));
        linuxToHid.put(Long.valueOf(260L), Long.valueOf(392965L));
        linuxToHid.put(Long.valueOf(292L), Long.valueOf(392965L));
        linuxToHid.put(Long.valueOf(261L), Long.valueOf(392966L));
        linuxToHid.put(Long.valueOf(293L), Long.valueOf(392966L));
        linuxToHid.put(Long.valueOf(262L), Long.valueOf(392967L));
        linuxToHid.put(Long.valueOf(294L), Long.valueOf(392967L));
        linuxToHid.put(Long.valueOf(263L), Long.valueOf(392968L));
        linuxToHid.put(Long.valueOf(295L), Long.valueOf(392968L));
        linuxToHid.put(Long.valueOf(264L), Long.valueOf(392969L));
        linuxToHid.put(Long.valueOf(296L), Long.valueOf(392969L));
        linuxToHid.put(Long.valueOf(265L), Long.valueOf(392970L));
        linuxToHid.put(Long.valueOf(297L), Long.valueOf(392970L));
        linuxToHid.put(Long.valueOf(266L), Long.valueOf(392971L));
        linuxToHid.put(Long.valueOf(298L), Long.valueOf(392971L));
        linuxToHid.put(Long.valueOf(267L), Long.valueOf(392972L));
        linuxToHid.put(Long.valueOf(299L), Long.valueOf(392972L));
        linuxToHid.put(Long.valueOf(268L), Long.valueOf(392973L));
        linuxToHid.put(Long.valueOf(300L), Long.valueOf(392973L));
        linuxToHid.put(Long.valueOf(269L), Long.valueOf(392974L));
        linuxToHid.put(Long.valueOf(301L), Long.valueOf(392974L));
        linuxToHid.put(Long.valueOf(270L), Long.valueOf(392975L));
        linuxToHid.put(Long.valueOf(302L), Long.valueOf(392975L));
        linuxToHid.put(Long.valueOf(271L), Long.valueOf(392976L));
        linuxToHid.put(Long.valueOf(303L), Long.valueOf(392976L));
        // The band continues up to 392991 with keys 304 to 318, but the key order is shuffled. For
        // example, 310 gives 392980 while 307 gives 392989. This run cannot be replaced by a
        // formula on the key.
        linuxToHid.put(Long.valueOf(304L), Long.valueOf(392977L));
        linuxToHid.put(Long.valueOf(305L), Long.valueOf(392978L));
        linuxToHid.put(Long.valueOf(306L), Long.valueOf(392979L));
        linuxToHid.put(Long.valueOf(310L), Long.valueOf(392980L));
        linuxToHid.put(Long.valueOf(312L), Long.valueOf(392981L));
        linuxToHid.put(Long.valueOf(316L), Long.valueOf(392982L));
        linuxToHid.put(Long.valueOf(311L), Long.valueOf(392983L));
        linuxToHid.put(Long.valueOf(313L), Long.valueOf(392984L));
        linuxToHid.put(Long.valueOf(314L), Long.valueOf(392985L));
        linuxToHid.put(Long.valueOf(315L), Long.valueOf(392986L));
        linuxToHid.put(Long.valueOf(317L), Long.valueOf(392987L));
        linuxToHid.put(Long.valueOf(318L), Long.valueOf(392988L));
        linuxToHid.put(Long.valueOf(307L), Long.valueOf(392989L));
        linuxToHid.put(Long.valueOf(308L), Long.valueOf(392990L));
        linuxToHid.put(Long.valueOf(309L), Long.valueOf(392991L));
        // Start of the largest band, 458756 to 458983. It is not dense: no key gives 458802,
        // 458852, 458870 or 458872, for example. Code that walks these values has to expect gaps.
        linuxToHid.put(Long.valueOf(30L), Long.valueOf(458756L));
        linuxToHid.put(Long.valueOf(48L), Long.valueOf(458757L));
        linuxToHid.put(Long.valueOf(46L), Long.valueOf(458758L));
        linuxToHid.put(Long.valueOf(32L), Long.valueOf(458759L));
        linuxToHid.put(Long.valueOf(18L), Long.valueOf(458760L));
        linuxToHid.put(Long.valueOf(33L), Long.valueOf(458761L));
        linuxToHid.put(Long.valueOf(34L), Long.valueOf(458762L));
        linuxToHid.put(Long.valueOf(35L), Long.valueOf(458763L));
        linuxToHid.put(Long.valueOf(23L), Long.valueOf(458764L));
        linuxToHid.put(Long.valueOf(36L), Long.valueOf(458765L));
        linuxToHid.put(Long.valueOf(37L), Long.valueOf(458766L));
        linuxToHid.put(Long.valueOf(38L), Long.valueOf(458767L));
        linuxToHid.put(Long.valueOf(50L), Long.valueOf(458768L));
        linuxToHid.put(Long.valueOf(49L), Long.valueOf(458769L));
        linuxToHid.put(Long.valueOf(24L), Long.valueOf(458770L));
        linuxToHid.put(Long.valueOf(25L), Long.valueOf(458771L));
        linuxToHid.put(Long.valueOf(16L), Long.valueOf(458772L));
        linuxToHid.put(Long.valueOf(19L), Long.valueOf(458773L));
        linuxToHid.put(Long.valueOf(31L), Long.valueOf(458774L));
        linuxToHid.put(Long.valueOf(20L), Long.valueOf(458775L));
        linuxToHid.put(Long.valueOf(22L), Long.valueOf(458776L));
        linuxToHid.put(Long.valueOf(47L), Long.valueOf(458777L));
        linuxToHid.put(Long.valueOf(17L), Long.valueOf(458778L));
        linuxToHid.put(Long.valueOf(45L), Long.valueOf(458779L));
        linuxToHid.put(Long.valueOf(21L), Long.valueOf(458780L));
        linuxToHid.put(Long.valueOf(44L), Long.valueOf(458781L));
        // Keys 2 through 11 give consecutive values, so over this run value = key + 458780. For
        // example, key 5 gives 458785 and key 11 gives 458791.
        linuxToHid.put(Long.valueOf(2L), Long.valueOf(458782L));
        linuxToHid.put(Long.valueOf(3L), Long.valueOf(458783L));
        linuxToHid.put(Long.valueOf(4L), Long.valueOf(458784L));
        linuxToHid.put(Long.valueOf(5L), Long.valueOf(458785L));
        linuxToHid.put(Long.valueOf(6L), Long.valueOf(458786L));
        linuxToHid.put(Long.valueOf(7L), Long.valueOf(458787L));
        linuxToHid.put(Long.valueOf(8L), Long.valueOf(458788L));
        linuxToHid.put(Long.valueOf(9L), Long.valueOf(458789L));
        linuxToHid.put(Long.valueOf(10L), Long.valueOf(458790L));
        linuxToHid.put(Long.valueOf(11L), Long.valueOf(458791L));
        linuxToHid.put(Long.valueOf(28L), Long.valueOf(458792L));
        linuxToHid.put(Long.valueOf(1L), Long.valueOf(458793L));
        linuxToHid.put(Long.valueOf(14L), Long.valueOf(458794L));
        linuxToHid.put(Long.valueOf(15L), Long.valueOf(458795L));
        linuxToHid.put(Long.valueOf(57L), Long.valueOf(458796L));
        linuxToHid.put(Long.valueOf(12L), Long.valueOf(458797L));
        linuxToHid.put(Long.valueOf(13L), Long.valueOf(458798L));
        linuxToHid.put(Long.valueOf(26L), Long.valueOf(458799L));
        linuxToHid.put(Long.valueOf(27L), Long.valueOf(458800L));
        linuxToHid.put(Long.valueOf(43L), Long.valueOf(458801L));
        // Key 86 duplicates key 43's value, 458801. The next entry jumps to 458803, skipping
        // 458802.
        linuxToHid.put(Long.valueOf(86L), Long.valueOf(458801L));
        linuxToHid.put(Long.valueOf(39L), Long.valueOf(458803L));
        linuxToHid.put(Long.valueOf(40L), Long.valueOf(458804L));
        linuxToHid.put(Long.valueOf(41L), Long.valueOf(458805L));
        linuxToHid.put(Long.valueOf(51L), Long.valueOf(458806L));
        linuxToHid.put(Long.valueOf(52L), Long.valueOf(458807L));
        linuxToHid.put(Long.valueOf(53L), Long.valueOf(458808L));
        linuxToHid.put(Long.valueOf(58L), Long.valueOf(458809L));
        // Keys 59 through 68 run consecutively, so value = key + 458751 here. For example, key 62
        // gives 458813. The next two keys, 87 and 88, continue the sequence at 458820 and 458821.
        linuxToHid.put(Long.valueOf(59L), Long.valueOf(458810L));
        linuxToHid.put(Long.valueOf(60L), Long.valueOf(458811L));
        linuxToHid.put(Long.valueOf(61L), Long.valueOf(458812L));
        linuxToHid.put(Long.valueOf(62L), Long.valueOf(458813L));
        linuxToHid.put(Long.valueOf(63L), Long.valueOf(458814L));
        linuxToHid.put(Long.valueOf(64L), Long.valueOf(458815L));
        linuxToHid.put(Long.valueOf(65L), Long.valueOf(458816L));
        linuxToHid.put(Long.valueOf(66L), Long.valueOf(458817L));
        linuxToHid.put(Long.valueOf(67L), Long.valueOf(458818L));
        linuxToHid.put(Long.valueOf(68L), Long.valueOf(458819L));
        linuxToHid.put(Long.valueOf(87L), Long.valueOf(458820L));
        linuxToHid.put(Long.valueOf(88L), Long.valueOf(458821L));
        linuxToHid.put(Long.valueOf(99L), Long.valueOf(458822L));
        linuxToHid.put(Long.valueOf(70L), Long.valueOf(458823L));
        linuxToHid.put(Long.valueOf(119L), Long.valueOf(458824L));
        // Key 411 shares 458824 with key 119. The same kind of tie occurs in this band for
        // 104/177, 109/178, 127/139, 116/152 and 95/121.
        linuxToHid.put(Long.valueOf(411L), Long.valueOf(458824L));
        linuxToHid.put(Long.valueOf(110L), Long.valueOf(458825L));
        linuxToHid.put(Long.valueOf(102L), Long.valueOf(458826L));
        linuxToHid.put(Long.valueOf(104L), Long.valueOf(458827L));
        linuxToHid.put(Long.valueOf(177L), Long.valueOf(458827L));
        linuxToHid.put(Long.valueOf(111L), Long.valueOf(458828L));
        linuxToHid.put(Long.valueOf(107L), Long.valueOf(458829L));
        linuxToHid.put(Long.valueOf(109L), Long.valueOf(458830L));
        linuxToHid.put(Long.valueOf(178L), Long.valueOf(458830L));
        linuxToHid.put(Long.valueOf(106L), Long.valueOf(458831L));
        linuxToHid.put(Long.valueOf(105L), Long.valueOf(458832L));
        linuxToHid.put(Long.valueOf(108L), Long.valueOf(458833L));
        linuxToHid.put(Long.valueOf(103L), Long.valueOf(458834L));
        linuxToHid.put(Long.valueOf(69L), Long.valueOf(458835L));
        linuxToHid.put(Long.valueOf(98L), Long.valueOf(458836L));
        linuxToHid.put(Long.valueOf(55L), Long.valueOf(458837L));
        linuxToHid.put(Long.valueOf(74L), Long.valueOf(458838L));
        linuxToHid.put(Long.valueOf(78L), Long.valueOf(458839L));
        linuxToHid.put(Long.valueOf(96L), Long.valueOf(458840L));
        linuxToHid.put(Long.valueOf(79L), Long.valueOf(458841L));
        linuxToHid.put(Long.valueOf(80L), Long.valueOf(458842L));
        linuxToHid.put(Long.valueOf(81L), Long.valueOf(458843L));
        linuxToHid.put(Long.valueOf(75L), Long.valueOf(458844L));
        linuxToHid.put(Long.valueOf(76L), Long.valueOf(458845L));
        linuxToHid.put(Long.valueOf(77L), Long.valueOf(458846L));
        linuxToHid.put(Long.valueOf(71L), Long.valueOf(458847L));
        linuxToHid.put(Long.valueOf(72L), Long.valueOf(458848L));
        linuxToHid.put(Long.valueOf(73L), Long.valueOf(458849L));
        linuxToHid.put(Long.valueOf(82L), Long.valueOf(458850L));
        linuxToHid.put(Long.valueOf(83L), Long.valueOf(458851L));
        linuxToHid.put(Long.valueOf(127L), Long.valueOf(458853L));
        linuxToHid.put(Long.valueOf(139L), Long.valueOf(458853L));
        linuxToHid.put(Long.valueOf(116L), Long.valueOf(458854L));
        linuxToHid.put(Long.valueOf(152L), Long.valueOf(458854L));
        linuxToHid.put(Long.valueOf(117L), Long.valueOf(458855L));
        // Keys 183 through 194 give the consecutive values 458856 to 458867, so value = key +
        // 458673 over this run. For example, key 190 gives 458863.
        linuxToHid.put(Long.valueOf(183L), Long.valueOf(458856L));
        linuxToHid.put(Long.valueOf(184L), Long.valueOf(458857L));
        linuxToHid.put(Long.valueOf(185L), Long.valueOf(458858L));
        linuxToHid.put(Long.valueOf(186L), Long.valueOf(458859L));
        linuxToHid.put(Long.valueOf(187L), Long.valueOf(458860L));
        linuxToHid.put(Long.valueOf(188L), Long.valueOf(458861L));
        linuxToHid.put(Long.valueOf(189L), Long.valueOf(458862L));
        linuxToHid.put(Long.valueOf(190L), Long.valueOf(458863L));
        linuxToHid.put(Long.valueOf(191L), Long.valueOf(458864L));
        linuxToHid.put(Long.valueOf(192L), Long.valueOf(458865L));
        linuxToHid.put(Long.valueOf(193L), Long.valueOf(458866L));
        linuxToHid.put(Long.valueOf(194L), Long.valueOf(458867L));
        linuxToHid.put(Long.valueOf(134L), Long.valueOf(458868L));
        linuxToHid.put(Long.valueOf(138L), Long.valueOf(458869L));
        linuxToHid.put(Long.valueOf(353L), Long.valueOf(458871L));
        linuxToHid.put(Long.valueOf(129L), Long.valueOf(458873L));
        linuxToHid.put(Long.valueOf(131L), Long.valueOf(458874L));
        linuxToHid.put(Long.valueOf(137L), Long.valueOf(458875L));
        linuxToHid.put(Long.valueOf(133L), Long.valueOf(458876L));
        linuxToHid.put(Long.valueOf(135L), Long.valueOf(458877L));
        linuxToHid.put(Long.valueOf(136L), Long.valueOf(458878L));
        linuxToHid.put(Long.valueOf(113L), Long.valueOf(458879L));
        linuxToHid.put(Long.valueOf(115L), Long.valueOf(458880L));
        linuxToHid.put(Long.valueOf(114L), Long.valueOf(458881L));
        linuxToHid.put(Long.valueOf(95L), Long.valueOf(458885L));
        linuxToHid.put(Long.valueOf(121L), Long.valueOf(458885L));
        linuxToHid.put(Long.valueOf(89L), Long.valueOf(458887L));
        linuxToHid.put(Long.valueOf(124L), Long.valueOf(458889L));
        linuxToHid.put(Long.valueOf(92L), Long.valueOf(458890L));
        linuxToHid.put(Long.valueOf(94L), Long.valueOf(458891L));
        linuxToHid.put(Long.valueOf(90L), Long.valueOf(458898L));
        linuxToHid.put(Long.valueOf(91L), Long.valueOf(458899L));
        linuxToHid.put(Long.valueOf(130L), Long.valueOf(458915L));
        linuxToHid.put(Long.valueOf(179L), Long.valueOf(458934L));
        linuxToHid.put(Long.valueOf(180L), Long.valueOf(458935L));
        // In the listed order, eight keys (29, 42, 56, 125, 97, 54, 100, 126) give the consecutive
        // values 458976 to 458983. The modifier groups below use the pairs from keys 29/97, 42/54
        // and 56/100.
        linuxToHid.put(Long.valueOf(29L), Long.valueOf(458976L));
        linuxToHid.put(Long.valueOf(42L), Long.valueOf(458977L));
        linuxToHid.put(Long.valueOf(56L), Long.valueOf(458978L));
        linuxToHid.put(Long.valueOf(125L), Long.valueOf(458979L));
        linuxToHid.put(Long.valueOf(97L), Long.valueOf(458980L));
        linuxToHid.put(Long.valueOf(54L), Long.valueOf(458981L));
        linuxToHid.put(Long.valueOf(100L), Long.valueOf(458982L));
        linuxToHid.put(Long.valueOf(126L), Long.valueOf(458983L));
        // Last band, from 786528 up to 787065, which key 182 gives as the largest value in the
        // table. There are ties here as well: 200/207, 128/166, 161/162, 155/215 and 160/206.
        linuxToHid.put(Long.valueOf(358L), Long.valueOf(786528L));
        linuxToHid.put(Long.valueOf(370L), Long.valueOf(786529L));
        linuxToHid.put(Long.valueOf(225L), Long.valueOf(786543L));
        linuxToHid.put(Long.valueOf(224L), Long.valueOf(786544L));
        linuxToHid.put(Long.valueOf(405L), Long.valueOf(786563L));
        linuxToHid.put(Long.valueOf(174L), Long.valueOf(786580L));
        linuxToHid.put(Long.valueOf(402L), Long.valueOf(786588L));
        linuxToHid.put(Long.valueOf(403L), Long.valueOf(786589L));
        linuxToHid.put(Long.valueOf(200L), Long.valueOf(786608L));
        linuxToHid.put(Long.valueOf(207L), Long.valueOf(786608L));
        linuxToHid.put(Long.valueOf(201L), Long.valueOf(786609L));
        linuxToHid.put(Long.valueOf(167L), Long.valueOf(786610L));
        linuxToHid.put(Long.valueOf(208L), Long.valueOf(786611L));
        linuxToHid.put(Long.valueOf(168L), Long.valueOf(786612L));
        linuxToHid.put(Long.valueOf(163L), Long.valueOf(786613L));
        linuxToHid.put(Long.valueOf(165L), Long.valueOf(786614L));
        linuxToHid.put(Long.valueOf(128L), Long.valueOf(786615L));
        linuxToHid.put(Long.valueOf(166L), Long.valueOf(786615L));
        linuxToHid.put(Long.valueOf(161L), Long.valueOf(786616L));
        linuxToHid.put(Long.valueOf(162L), Long.valueOf(786616L));
        linuxToHid.put(Long.valueOf(164L), Long.valueOf(786637L));
        linuxToHid.put(Long.valueOf(209L), Long.valueOf(786661L));
        linuxToHid.put(Long.valueOf(155L), Long.valueOf(786826L));
        linuxToHid.put(Long.valueOf(215L), Long.valueOf(786826L));
        linuxToHid.put(Long.valueOf(429L), Long.valueOf(786829L));
        linuxToHid.put(Long.valueOf(397L), Long.valueOf(786830L));
        linuxToHid.put(Long.valueOf(583L), Long.valueOf(786891L));
        linuxToHid.put(Long.valueOf(160L), Long.valueOf(786947L));
        linuxToHid.put(Long.valueOf(206L), Long.valueOf(786947L));
        linuxToHid.put(Long.valueOf(210L), Long.valueOf(786952L));
        linuxToHid.put(Long.valueOf(217L), Long.valueOf(786977L));
        linuxToHid.put(Long.valueOf(159L), Long.valueOf(786981L));
        linuxToHid.put(Long.valueOf(156L), Long.valueOf(786986L));
        linuxToHid.put(Long.valueOf(182L), Long.valueOf(787065L));
        // Nothing from linuxToHid is copied into this map at this point, even though linuxToHid is
        // already complete.
        hidToLinux = new LongKeyMap();
        // There are three groups, created with META_CTRL_ON, META_SHIFT_ON and META_ALT_ON, each with
        // two HID codes. Within each group the two codes differ by 4, from 458976–458978 to
        // 458980–458982. The paired longs run in array order from 8589934848 = 2^33 + 256
        // (0x200000100) up to 0x200000105. The codes 458979 and 458983, which linuxToHid also
        // produces from keys 125 and 126, are in no group.
        modifierMappings = new ModifierMapping[] {
            new ModifierMapping(KeyEvent.META_CTRL_ON, new KeyMappingEntry[] {
                new KeyMappingEntry(458976L, 8589934848L),
                new KeyMappingEntry(458980L, 8589934849L)
            }),
            new ModifierMapping(KeyEvent.META_SHIFT_ON, new KeyMappingEntry[] {
                new KeyMappingEntry(458977L, 8589934850L),
                new KeyMappingEntry(458981L, 8589934851L)
            }),
            new ModifierMapping(KeyEvent.META_ALT_ON, new KeyMappingEntry[] {
                new KeyMappingEntry(458978L, 8589934852L),
                new KeyMappingEntry(458982L, 8589934853L)
            })
        };
    }
}
