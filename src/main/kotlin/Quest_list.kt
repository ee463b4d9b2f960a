/*
 * Declares a single chain of quests split between three factions, and provides two helpers that
 * scan the blocks around a player for the quests' check steps. When the object is constructed, the
 * init block calls quests.quest once for each quest id. Each call passes a faction and a builder
 * lambda that sets the texts, prerequisite, starting items, objectives and rewards. Each quest
 * after the first requires the quest declared directly above it, so the order in the source is the
 * order of progression. Several lambdas read the shared constants (factions, LAIRS, STARLIGHT, the
 * biome id), so changing one of them changes every quest that uses it.
 */
import net.minecraft.core.BlockPos
import net.minecraft.core.registries.BuiltInRegistries
import net.minecraft.resources.ResourceLocation
import net.minecraft.server.level.ServerPlayer
import ru.elrovex.hollowengine.common.scripting.annotations.Import
import ru.elrovex.hollowengine.common.scripting.annotations.SharedScript
import kotlin.script.experimental.jvm.runCompiledScript

@SharedScript
@Import("quests.kts", "maps.kts")
class Quest_list(
    private val quests: Quests,
    private val maps: Maps,
) {
    /**
     * Each faction is built from a display name and a '#'-prefixed hex string. Every quests.quest
     * call below passes one of these three fields by reference and never builds its own Faction.
     */
    val BLOG = Quests.Faction("Sunbeam Media", "#f0a63a")
    val SCIENCE = Quests.Faction("Гелиос-9", "#4fb7d8")
    val CULT = Quests.Faction("Хор Тишины", "#a05ce0")

    /**
     * Structure ids accepted by the lair photo steps. They are spread with * into anyStructure's
     * vararg, so an id added here affects cult_seeking_eye and both photo steps of blog_boss_photo
     * at once.
     */
    val LAIRS = arrayOf(
        "eternal_starlight:cursed_garden",
        "eternal_starlight:golem_forge",
    )

    /**
     * Dimension id shared by the two dimension(...) photo conditions, in blog_first_light and
     * finale_signal.
     */
    val STARLIGHT = "eternal_starlight:starlight"
    /**
     * Biome id passed to maps.biomeMapStack for the map that sci_springstone hands out.
     */
    val SPRINGSTONE_BIOME = "eternal_starlight:starlight_forest"

    /**
     * Builds a story path from a key without escaping or changing it. For example,
     * story("blog_selfie") gives "stories/lost_in_space/blog_selfie.story".
     */
    fun story(name: String): String = "stories/lost_in_space/$name.story"

    /**
     * Returns true at the first position that holds the block, inside a cube of side 2*radius+1
     * centred on the player's block position. It returns false only after the whole cube has been
     * read. With the default radius of 6, that is up to 13*13*13 = 2197 block-state reads per
     * call.
     */
    fun hasBlockNearby(player: ServerPlayer, blockId: String, radius: Int = 6): Boolean {
        // The id is resolved once, before the scan, so each step compares against a single Block
        // object instead of parsing the string again.
        val block = BuiltInRegistries.BLOCK.get(ResourceLocation.parse(blockId))
        val level = player.level()
        val origin = player.blockPosition()
        for (x in -radius..radius) {
            for (y in -radius..radius) {
                for (z in -radius..radius) {
                    // Offsets are relative to origin, so the cube moves with the player. y covers
                    // the same -radius..radius range as x and z.
                    if (level.getBlockState(origin.offset(BlockPos(x, y, z))).block == block) return true
                }
            }
        }
        return false
    }

    // True once every listed block has been seen in the cube around the player.
    fun hasBlocksNearby(player: ServerPlayer, blockIds: Array<String>, radius: Int = 7): Boolean {
        // Every id is resolved up front into a mutable list that shrinks as blocks are found.
        // Duplicate ids stay as separate entries, so an id listed twice needs two matching
        // positions before the list empties.
        val remaining = blockIds.map { BuiltInRegistries.BLOCK.get(ResourceLocation.parse(it)) }.toMutableList()
        val level = player.level()
        val origin = player.blockPosition()
        for (x in -radius..radius) {
            for (y in -radius..radius) {
                for (z in -radius..radius) {
                    // Tested before each read, so the scan stops right after the last entry is
                    // removed. An empty blockIds returns true at the first position without
                    // reading any block.
                    if (remaining.isEmpty()) return true
                    // remove drops at most one matching entry and does nothing for blocks that are
                    // not in the list. For example, in cult_dismantle the list starts as [spirit
                    // altar, assembler]. Finding the altar leaves [assembler], finding the
                    // assembler empties the list, and the next iteration returns true.
                    remaining.remove(level.getBlockState(origin.offset(BlockPos(x, y, z))).block)
                }
            }
        }
        // Covers the case where the last entry was removed at the very last position of the cube,
        // since no further iteration runs the early test. With the default radius of 7, that cube
        // is 15 blocks wide, 3375 positions.
        return remaining.isEmpty()
    }
    /**
     * Every quest block follows the same shape: texts, requires, supply, objectives (have,
     * deliver, check, havePhoto, deliverPhoto), then rewards. Where a count argument is left out,
     * the value comes from the quests API's default.
     */
    init {
        // First quest of the chain, so it has no requires call. Only this quest, branch_enderio
        // and finale_signal set a debriefing.
        quests.quest("blog_selfie", BLOG) {
            title = "Связь установлена"
            summary = "Спонсор просит доказательство, что блогер жив, и сразу же - что он ещё и фотогеничен."
            briefing = story("blog_selfie")
            debriefing = story("blog_selfie_end")
            supply("exposure:camera")
            supply("exposure:black_and_white_film", 2)
            // The photo steps here receive two separate but identical playerInFrame lambdas. If
            // one is edited, the other has to be edited too, or the two steps will test different
            // conditions.
            havePhoto("Снять себя") { playerInFrame() }
            deliverPhoto("Отправить снимок через ящик") { playerInFrame() }
            reward("minecraft:cooked_beef", 16)
            reward("minecraft:torch", 32)
        }

        quests.quest("blog_first_light", BLOG) {
            title = "Атмосферный кадр"
            summary = "Редакции мало живого блогера. Редакции нужен вид."
            briefing = story("blog_first_light")
            requires("blog_selfie")
            supply("exposure:black_and_white_film")
            // This quest has a deliverPhoto step and no havePhoto step before it. Its only
            // condition is being in the STARLIGHT dimension.
            deliverPhoto("Снять пейзаж Звездосветья") { dimension(STARLIGHT, "Вечное Звездосветье") }
            reward("exposure:color_film", 2)
            reward("minecraft:cooked_beef", 8)
        }

        quests.quest("sci_survey", SCIENCE) {
            title = "Местная фауна"
            summary = "Заказчик хочет знать, кто здесь водится. Желательно - раньше, чем местная фауна узнает про вас."
            briefing = story("sci_survey")
            requires("blog_first_light")
            supply("exposure:color_film", 2)
            havePhoto("Снять местную фауну") {
                // entityFrom takes a namespace prefix ending in ':' instead of the full entity id
                // that entity(...) gets in boss_golem and boss_moon. The deliverPhoto below
                // repeats the same prefix, distance and label.
                entityFrom("eternal_starlight:", 16.0, "местная фауна")
            }
            deliverPhoto("Отправить материал") {
                entityFrom("eternal_starlight:", 16.0, "местная фауна")
            }
            reward("eternal_starlight:aethersent_golem_spawn_egg")
            reward("minecraft:iron_ingot", 8)
        }

        quests.quest("sci_night_watch", SCIENCE) {
            title = "Замер освещённости"
            summary = "Заказчику нужен кадр из темноты. Зачем - в задании не сказано."
            briefing = story("sci_night_watch")
            requires("sci_survey")
            supply("exposure:black_and_white_film")
            supply("minecraft:torch", 16)
            // A single photo step conditioned on darkerThan(5). No other quest in this list uses a
            // light condition.
            deliverPhoto("Снять кадр в темноте") { darkerThan(5) }
            reward("eternal_starlight:book")
            reward("minecraft:coal", 24)
            reward("minecraft:iron_ingot", 4)
        }

        quests.quest("sci_samples", SCIENCE) {
            title = "Пробы грунта"
            summary = "Заказчик просит образцы породы. Цена вопроса подозрительно низкая, зато платят техникой."
            briefing = story("sci_samples")
            requires("sci_night_watch")
            supply("minecraft:iron_pickaxe")
            supply("ftbquests:book")
            // have and deliver name the same item and the same count of 12. In sci_springstone, by
            // contrast, 4 ingots are held but only 3 are delivered.
            have("Набрать 12 образцов мракокамня", "eternal_starlight:grimstone", 12)
            deliver("Отправить образцы в ящике", "eternal_starlight:grimstone", 12)
            reward("minecraft:redstone", 32)
            reward("minecraft:iron_ingot", 8)
        }

        quests.quest("cult_first_message", CULT) {
            title = "Ошибка адресации"
            summary = "В ящик пришло письмо без отправителя. Терминал всё равно его зачитал."
            briefing = story("cult_first_message")
            requires("sci_samples")
            deliver("Положить в ящик 4 мракокамня", "eternal_starlight:grimstone", 4)
            reward("minecraft:gold_ingot", 6)
            reward("minecraft:glowstone_dust", 8)
        }

        quests.quest("sci_springstone", SCIENCE) {
            title = "Горячая порода"
            summary = "В озере звездосветного леса нашли термальный истокамень. Координаты прилагаются."
            briefing = story("sci_springstone")
            requires("cult_first_message")
            // The lambda form of supply builds the stack itself. Its parameter is handed to
            // maps.biomeMapStack with SPRINGSTONE_BIOME and the map's name, so a map is made each
            // time quests invokes the lambda.
            supply {
                maps.biomeMapStack(it, SPRINGSTONE_BIOME, "Карта: озеро с истокамнем")
            }
            supply("minecraft:torch", 32)
            supply("minecraft:bread", 8)

            // The three steps go from 8 raw blocks, to 4 ingots held, to 3 of those ingots
            // delivered.
            have("Добыть термальный истокамень", "eternal_starlight:thermal_springstone", 8)
            have("Переплавить 4 слитка", "eternal_starlight:thermal_springstone_ingot", 4)
            deliver("Отправить 3 слитка на анализ", "eternal_starlight:thermal_springstone_ingot", 3)

            reward("minecraft:iron_ingot", 16)
            reward("minecraft:gold_ingot", 8)
            reward("minecraft:diamond", 3)
            reward("minecraft:redstone_block", 4)
        }

        quests.quest("cult_altar", CULT) {
            title = "Первое подношение"
            summary = "Незнакомый отправитель прислал чертёж и очень настойчивую инструкцию."
            briefing = story("cult_altar")
            requires("sci_springstone")
            // check receives the player as it. With the default radius of 6, the check passes when
            // the block is anywhere in the 13-block cube around the player at the moment the check
            // runs.
            check("Собрать Ara Vitae неподалёку") { hasBlockNearby(it, "neovitae:ara_vitae") }
            // have with no count, like most item steps here that name a single block or tool.
            have("Получить сферу Vitae из алмаза", "neovitae:blood_orb_weak")
            reward("malum:raw_soulstone", 4)
            reward("minecraft:glowstone_dust", 16)
        }

        quests.quest("cult_seeking_eye", CULT) {
            title = "Куда смотреть"
            summary = "Отправитель уверяет, что сфера откроет путь, и просит снимок того, что найдётся."
            briefing = story("cult_seeking_eye")
            requires("cult_altar")
            have("Собрать ищущее око", "eternal_starlight:seeking_eye")
            deliverPhoto("Снять логово изнутри и отправить отчёт") {
                // The spread turns each LAIRS id into its own vararg argument, and label follows
                // as a named argument.
                anyStructure(*LAIRS, label = "древние руины")
            }
            reward("minecraft:golden_apple", 4)
            reward("minecraft:iron_block", 2)
        }

        quests.quest("blog_boss_photo", BLOG) {
            title = "Съёмка в опасной зоне"
            summary = "Редакция увидела чужой отчёт и требует то же самое, но красиво и от первого лица."
            briefing = story("blog_boss_photo")
            requires("cult_seeking_eye")
            supply("exposure:color_film", 2)
            supply("minecraft:golden_apple", 2)
            // The count 3 is given to both photo steps, which use the same anyStructure condition
            // as cult_seeking_eye.
            havePhoto("Наснимать материал: 3 кадра из руин", 3) {
                anyStructure(*LAIRS, label = "древние руины")
            }
            deliverPhoto("Отправить репортаж", 3) {
                anyStructure(*LAIRS, label = "древние руины")
            }
            reward("minecraft:diamond", 4)
            reward("eternal_starlight:thermal_springstone_ingot", 6)
        }

        quests.quest("tech_power", SCIENCE) {
            title = "Первая энергия"
            summary = "Заказчику нужен рабочий контур питания. Дальше без него не будет ничего."
            briefing = story("tech_power")
            requires("blog_boss_photo")
            have("Собрать базовый генератор", "oritech:basic_generator_block")
            have("Собрать плавильню", "oritech:foundry_block")
            have("Наплавить стали", "oritech:steel_ingot", 8)
            reward("oritech:adamant_ingot", 4)
            reward("minecraft:coal_block", 8)
        }

        quests.quest("sci_backpack", SCIENCE) {
            title = "Логистика"
            summary = "Заказчик заметил, что половину времени вы тратите на беготню до сундука."
            briefing = story("sci_backpack")
            requires("tech_power")
            have("Сшить рюкзак", "sophisticatedbackpacks:backpack")
            reward("minecraft:leather", 12)
            reward("oritech:steel_ingot", 6)
        }

        quests.quest("tech_processing", SCIENCE) {
            title = "Переработка"
            summary = "Руду надо не копать больше, а тратить умнее."
            briefing = story("tech_processing")
            requires("sci_backpack")
            have("Собрать дробилку", "oritech:pulverizer_block")
            have("Собрать сборщик", "oritech:assembler_block")
            have("Изготовить процессоры", "oritech:processing_unit", 2)
            reward("oritech:fluxite", 8)
            reward("minecraft:diamond", 4)
        }

        quests.quest("tech_augment", SCIENCE) {
            title = "Апгрейд"
            summary = "Инструменты пора перестать держать в руках."
            briefing = story("tech_augment")
            requires("tech_processing")
            have("Собрать стол аугментаций", "oritech:augment_application_block")
            have("Изготовить ручной бур", "oritech:hand_drill")
            reward("oritech:duratium_ingot", 4)
            reward("oritech:advanced_battery")
        }

        quests.quest("cult_static", CULT) {
            title = "Деталь из машины"
            summary = "Безымянный канал впервые просит не камень, а железо. Причём ваше."
            briefing = story("cult_static")
            requires("tech_augment")
            have("Собрать запасные процессоры", "oritech:processing_unit")
            deliver("Отправить процессоры", "oritech:processing_unit")
            reward("malum:raw_soulstone", 8)
            reward("oritech:fluxite", 6)
            reward("minecraft:gold_ingot", 8)
        }

        quests.quest("cult_dismantle", CULT) {
            title = "Место под алтарь"
            summary = "Отправитель считает, что ваш цех занял чужую площадку, и знает, что должно стоять на ней вместо станков."
            briefing = story("cult_dismantle")
            requires("cult_static")
            supply("malum:runewood_sapling", 2)
            supply("minecraft:bone_meal", 16)
            have("Переплавить очищенный душекамень", "malum:refined_soulstone", 8)
            have("Собрать «Энциклопедию Арканы»", "malum:encyclopedia_arcana")
            have("Собрать алтарь духов", "malum:spirit_altar")
            // Passes when a spirit altar and an assembler block are both inside the 15-block cube
            // (radius 7) around the player. Each block's position is measured only from the
            // player.
            check("Поставить алтарь вплотную к сборщику") { hasBlocksNearby(it, arrayOf("malum:spirit_altar", "oritech:assembler_block")) }
            reward("malum:hallowed_gold_ingot", 6)
            reward("malum:runewood_sapling", 2)
            reward("minecraft:experience_bottle", 12)
        }

        quests.quest("sci_shielding", SCIENCE) {
            title = "Экранирование"
            summary = "Заказчик увидел алтарь у станков и потребовал развести питание и ритуал по разным углам базы."
            briefing = story("sci_shielding")
            requires("cult_dismantle")
            supply("minecraft:iron_bars", 16)
            have("Протянуть энергопроводы", "oritech:energy_pipe", 12)
            have("Собрать зарядную станцию", "oritech:charger_block")
            have("Отлить каркасы для перегородки", "oritech:machine_frame_block", 8)
            deliver("Отправить пробу душекамня на анализ", "malum:refined_soulstone", 4)
            reward("oritech:fluxite", 8)
            reward("minecraft:diamond", 3)
            reward("oritech:steel_ingot", 12)
        }

        quests.quest("branch_malum", CULT) {
            title = "Путь духа"
            summary = "Алтарь стоит и молчит. Отправитель объясняет, чем его кормят."
            briefing = story("branch_malum")
            requires("sci_shielding")
            have("Поставить четыре пьедестала", "malum:runewood_item_pedestal", 4)
            have("Выковать грубую косу", "malum:crude_scythe")
            have("Собрать косой злые духи", "malum:wicked_spirit", 8)
            reward("minecraft:experience_bottle", 16)
            reward("malum:hallowed_gold_ingot", 4)
            reward("minecraft:diamond", 2)
        }

        quests.quest("branch_enderio", SCIENCE) {
            title = "Путь сплава"
            summary = "Заказчик выдвигает ультиматум и впервые не пытается казаться вежливым."
            briefing = story("branch_enderio")
            debriefing = story("factions_revealed")
            requires("branch_malum")
            // revealsFactions is set only in this quest, which also uses the debriefing story
            // keyed factions_revealed.
            revealsFactions = true
            have("Собрать плавильню сплавов", "enderio:alloy_smelter")
            have("Получить пыль бесконечности", "enderio:grains_of_infinity", 4)
            have("Выплавить яркий сплав", "enderio:vibrant_alloy_ingot", 4)
            reward("enderio:basic_capacitor", 4)
            reward("minecraft:diamond", 2)
        }

        quests.quest("tech_laser", SCIENCE) {
            title = "Луч"
            summary = "Заказчик прислал схему лазерной руки и просьбу не спрашивать, откуда она."
            briefing = story("tech_laser")
            requires("branch_enderio")
            have("Изготовить эндерическую линзу", "oritech:enderic_lens")
            have("Собрать лазерную руку", "oritech:laser_arm_block")
            reward("oritech:enderic_compound", 6)
            reward("minecraft:ender_pearl", 4)
        }

        quests.quest("boss_golem", SCIENCE) {
            title = "Разобрать голема"
            summary = "Звездосветный голем сторожит кузню. Заказчику нужен его металл, блогеру - кадр."
            briefing = story("boss_golem")
            requires("tech_laser")
            have("Выковать оружие из термального истокамня", "eternal_starlight:thermal_springstone_sword")
            havePhoto("Снять звездосветного голема") {
                entity("eternal_starlight:starlight_golem", 24.0, "звездосветный голем")
            }
            have("Добыть окисленную големосталь", "eternal_starlight:oxidized_golem_steel_ingot", 4)
            // Two of the four ingots collected in the step above are delivered.
            deliver("Отправить два окисленных слитка", "eternal_starlight:oxidized_golem_steel_ingot", 2)
            reward("eternal_starlight:aethersent_ingot", 4)
            reward("minecraft:netherite_scrap", 2)
        }

        quests.quest("sci_golem_steel", SCIENCE) {
            title = "Восстановление"
            summary = "Металл голема пришёл на анализ уже съеденным ржавчиной. Заказчик просит вернуть его в исходное состояние."
            briefing = story("sci_golem_steel")
            requires("boss_golem")
            supply("minecraft:cooked_beef", 24)
            have("Добыть ещё окисленной големостали", "eternal_starlight:oxidized_golem_steel_ingot", 4)
            have("Очистить слитки на Ara Vitae", "eternal_starlight:golem_steel_ingot", 4)
            deliver("Отправить три чистых слитка", "eternal_starlight:golem_steel_ingot", 3)
            reward("eternal_starlight:aethersent_ingot", 6)
            reward("minecraft:diamond_block")
        }

        quests.quest("sci_aethersent", SCIENCE) {
            title = "Эфиросцент"
            summary = "Из полученного металла заказчик просит собрать то, что переживёт следующий выход."
            briefing = story("sci_aethersent")
            requires("sci_golem_steel")
            have("Накопить эфиросцентные слитки", "eternal_starlight:aethersent_ingot", 8)
            have("Собрать ракеты звёздного удара", "eternal_starlight:aetherstrike_rocket", 4)
            reward("minecraft:netherite_ingot")
            reward("minecraft:golden_apple", 6)
        }

        quests.quest("occult_start", CULT) {
            title = "Голоса за стеной"
            summary = "Отправитель просит открыть канал. Куда именно - предпочитает не уточнять."
            briefing = story("occult_start")
            requires("sci_aethersent")
            have("Начертить белый мел", "occultism:chalk_white_impure")
            have("Поставить жертвенные чаши", "occultism:sacrificial_bowl", 4)
            have("Вырастить дурман", "occultism:datura", 8)
            reward("occultism:otherstone", 16)
            reward("occultism:otherworld_wood", 8)
        }

        quests.quest("occult_ritual", CULT) {
            title = "Первый вызов"
            summary = "Круг начерчен. Отправитель считает, что дальше вы справитесь сами."
            briefing = story("occult_ritual")
            requires("occult_start")
            // Same helper as in cult_altar, at its default radius of 6. A single sacrificial bowl
            // anywhere in the cube is enough to return true.
            check("Поставить круг рядом с базой") { hasBlockNearby(it, "occultism:sacrificial_bowl") }
            have("Добыть потусторонний камень", "occultism:otherstone", 32)
            reward("minecraft:experience_bottle", 24)
            reward("minecraft:diamond", 4)
        }

        quests.quest("blog_interview", BLOG) {
            title = "Эксклюзивное интервью"
            summary = "Редакция узнала про фамильяров и хочет их в кадре. Этично ли это, никто не спрашивал."
            briefing = story("blog_interview")
            requires("occult_ritual")
            supply("exposure:color_film", 2)
            havePhoto("Снять фамильяра вблизи") {
                // Distance 8.0 here, against 16.0 in sci_survey. The deliverPhoto below repeats
                // this prefix, distance and label.
                entityFrom("occultism:", 8.0, "кто-то из вызванных")
            }
            deliverPhoto("Отправить интервью") {
                entityFrom("occultism:", 8.0, "кто-то из вызванных")
            }
            reward("minecraft:diamond_block")
            reward("minecraft:golden_apple", 4)
        }

        quests.quest("boss_moon", CULT) {
            title = "Лунное чудовище"
            summary = "То, что живёт в приливах Звездосветья. Отправитель хочет доказательство, что оно мертво."
            briefing = story("boss_moon")
            requires("blog_interview")
            have("Добыть шкуру кретеора", "eternal_starlight:creteor_hide", 4)
            havePhoto("Снять лунное чудовище") {
                entity("eternal_starlight:lunar_monstrosity", 32.0, "лунное чудовище")
            }
            deliver("Отправить трофей", "eternal_starlight:tenacious_vine")
            reward("eternal_starlight:unrealium_ingot", 4)
            reward("minecraft:netherite_ingot", 2)
        }

        quests.quest("cult_revelation", CULT) {
            title = "Хор Тишины"
            summary = "Отправитель наконец подписывается. Легче от этого не становится."
            briefing = story("cult_revelation")
            requires("boss_moon")
            // The single ingot delivered here is one of the four that boss_moon, directly above,
            // gives as a reward.
            deliver("Отправить нереалиевый слиток", "eternal_starlight:unrealium_ingot")
            reward("neovitae:blood_orb_apprentice")
            reward("minecraft:experience_bottle", 32)
        }

        quests.quest("finale_signal", BLOG) {
            title = "Прямой эфир"
            summary = "Канал готов открыться. Три организации предлагают три разных варианта будущего, решение - за вами!"
            briefing = story("finale_signal")
            debriefing = story("finale_signal_end")
            requires("cult_revelation")
            have("Собрать нереалиевые слитки", "eternal_starlight:unrealium_ingot", 8)
            // Last quest of the chain, with the same dimension condition as blog_first_light. No
            // quest declared here requires finale_signal.
            deliverPhoto("Отправить последний снимок") { dimension(STARLIGHT, "Вечное Звездосветье") }
            reward("minecraft:nether_star")
        }
    }

    companion object {
        @JvmStatic
        fun main(args: Array<String>) {
            // Passes this class and all command-line arguments, unchanged, to the scripting
            // runtime's runCompiledScript.
            runCompiledScript(Quest_list::class.java, *args)
        }
    }
}
