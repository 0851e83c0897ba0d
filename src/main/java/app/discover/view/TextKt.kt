/*
 * Four functions that each take a composer plus two bitmasks, `changed` and `default`, resolve a
 * string and styling values, and pass them to l1_2.b. A set bit in `default` lets a function put
 * its own value in place of a parameter, often a dimension read through fontDimensionResource or a
 * font from loadMediumFont or loadRegularFont. Each function keeps an Int `dirty` that starts as
 * `changed`. Three of them first fill `dirty` from per-parameter checks and can skip the l1_2.b
 * call; dateHeader has no such branch. All four end by giving the object returned from w() a
 * lambda that calls the same function again with `changed or 1` and the original `default`.
 */
package app.discover.view

import app.agenda.ui.ScheduleTimeContext
import app.discover.res.DiscoverDimens
import app.discover.state2.fontDimensionResource
import ui.text.h_2
import draveNor.loadMediumFont
import draveNor.loadRegularFont
import e0.l1_2
import g0.j_2
import g0.l_2
import p1.f_2
import q1.o_2
import q1.v_2
import q1.x_2
import r0.g_2
import x.b0_2
import x1.a0_2
import x1.m_2
import java.time.ZonedDateTime

/**
 * Formats `date` with formatDayWithDescription, sends the pair's c() part to l1_2.b as the text
 * and its d() part to v_2.q inside a lambda attached to `modifier` through o_2.b. Bits 1, 16, 32,
 * 64 and 128 of `default` replace modifier, fontSize, fontFamily, fontWeight and textAlign.
 */
fun dateHeader(
    modifier: g_2,
    scheduleDateFormatter: ScheduleTimeContext,
    date: ZonedDateTime,
    color: Long,
    fontSize: Long,
    fontFamily: m_2,
    fontWeight: a0_2,
    textAlign: Int,
    composer: j_2,
    changed: Int,
    default: Int
) {
    val currentComposer = composer.p(-109012981)
    var dirty: Int = changed
    // The local shadows the parameter, so the restart lambda at the end passes the resolved
    // modifier rather than the argument.
    val modifier: g_2 = if (default and 1 != 0) g_2.r else modifier
    val fontSize: Long = if (default and 16 != 0) {
        // Bits 13–15 (57344) are fontSize's group in `dirty`; they described the argument, which
        // is not the value used, so they are cleared. fontFamily (458752) and textAlign (29360128)
        // are cleared the same way below.
        dirty = dirty and 57344.inv()
        DiscoverDimens.dateHeaderFontSize.fontDimensionResource(currentComposer, 0)
    } else fontSize
    val fontFamily = if (default and 32 != 0) {
        dirty = dirty and 458752.inv()
        loadMediumFont()
    } else fontFamily
    // Defaulting fontWeight leaves `dirty` as it is, unlike the three neighbouring defaults.
    val fontWeight = if (default and 64 != 0) a0_2.w.a() else fontWeight
    val textAlign: Int = if (default and 128 != 0) {
        dirty = dirty and 29360128.inv()
        h_2.b.f()
    } else textAlign
    if (l_2.O()) {
        l_2.Z(-109012981, dirty, -1, "com.pritelor.library.feature.discover.view.common.DateHeader (Text.kt:69)")
    }
    // The formatted day text and its spoken description are kept across recompositions and
    // recomputed only when the date or the formatter changes
    currentComposer.e(-492369756)
    val dayInputsChanged = currentComposer.O(date) or currentComposer.O(scheduleDateFormatter)
    var remembered = currentComposer.f()
    if (dayInputsChanged || remembered === j_2.a.a()) {
        remembered = scheduleDateFormatter.formatDayWithDescription(date)
        currentComposer.E(remembered)
    }
    currentComposer.K()
    // The stored value is cast to ny.o_2 with no check, so whatever formatDayWithDescription
    // returns must be that type.
    val dayTexts = remembered as ny.o_2<*, *>
    currentComposer.e(1157296644)
    val dayTextsChanged = currentComposer.O(dayTexts)
    var semanticsBlock = currentComposer.f()
    // The lambda is rebuilt when O(dayTexts) returns true or the slot holds j_2.a.a(), so a new
    // pair from the block above also yields a new lambda.
    if (dayTextsChanged || semanticsBlock === j_2.a.a()) {
        semanticsBlock = { receiver: x_2 ->
            v_2.q(receiver, dayTexts.d() as String)
        }
        currentComposer.E(semanticsBlock)
    }
    currentComposer.K()
    @Suppress("UNCHECKED_CAST")
    val semanticsModifier = o_2.b(modifier, false, semanticsBlock as (x_2) -> Unit, 1, null)
    val day = dayTexts.c() as String
    // The packed mask moves each forwarded value's three-bit group to its place in this argument
    // list. Color moves from 7168 to 896 (shr 3), fontSize from 57344 to 7168, fontWeight from
    // 3670016 to 458752, fontFamily from 458752 to 3670016 (shl 3), and textAlign from 29360128 to
    // 1879048192 (shl 6).
    l1_2.b(
        day,
        semanticsModifier,
        color,
        fontSize,
        null,
        fontWeight,
        fontFamily,
        0L,
        null,
        h_2.g(textAlign),
        0L,
        0,
        false,
        0,
        null,
        null,
        currentComposer,
        (dirty shr 3 and 458752) or ((dirty shr 3 and 896) or (dirty shr 3 and 7168)) or (3670016 and (dirty shl 3)) or (dirty shl 6 and 1879048192),
        0,
        64912
    )
    if (l_2.O()) {
        l_2.Y()
    }
    val endRestartGroup = currentComposer.w()
    if (endRestartGroup != null) {
        // The lambda is registered only when w() is non-null; setting bit 0 through `changed or 1`
        // marks the re-entry.
        endRestartGroup.a { nextComposer: j_2, _: Int ->
            dateHeader(modifier, scheduleDateFormatter, date,
                color, fontSize, fontFamily,
                fontWeight, textAlign, nextComposer, changed or 1,
                default)
        }
    }
}

/**
 * Passes `subtitle` to l1_2.b, with horizontal padding from emptyViewHorizontalPadding added to
 * the modifier through b0_2.k. Default bits 2 and 4 only affect `dirty`; subtitle and color are
 * always used as passed.
 */
fun emptyViewSubtitle(
    modifier: g_2,
    subtitle: String,
    color: Long,
    fontSize: Long,
    textAlign: Int,
    composer: j_2,
    changed: Int,
    default: Int
) {
    // The parameters are copied to vars so the default branch can overwrite them and the restart
    // lambda captures the values actually used.
    var modifier: g_2 = modifier
    var subtitle: String = subtitle
    var color: Long = color
    var fontSize: Long = fontSize
    var textAlign: Int = textAlign
    var dirty: Int = changed
    val currentComposer = composer.p(1553267267)
    // Above bit 0, each parameter owns a three-bit group: modifier 14, subtitle 112, color 896,
    // fontSize 7168, textAlign 57344. A defaulted parameter gets 6 in its group (48 = 6 shl 3 for
    // subtitle). Otherwise, if the caller left the group at 0, it gets 4 when O returns true and 2
    // when it does not.
    if (default and 1 != 0) {
        dirty = dirty or 6
    } else if (changed and 14 == 0) {
        dirty = dirty or if (currentComposer.O(modifier)) 4 else 2
    }
    if (default and 2 != 0) {
        dirty = dirty or 48
    } else if (changed and 112 == 0) {
        dirty = dirty or if (currentComposer.O(subtitle)) 32 else 16
    }
    if (default and 4 != 0) {
        dirty = dirty or 384
    } else if (changed and 896 == 0) {
        dirty = dirty or if (currentComposer.j(color)) 256 else 128
    }
    // fontSize and textAlign are checked even when defaulted; the default bit forces 1024 or 8192
    // in place of calling j or i, and the group is cleared once the default is resolved.
    if (changed and 7168 == 0) {
        dirty = dirty or if (default and 8 == 0 && currentComposer.j(fontSize)) 2048 else 1024
    }
    if (changed and 57344 == 0) {
        dirty = dirty or if (default and 16 == 0 && currentComposer.i(textAlign)) 16384 else 8192
    }
    // 46811 keeps bit 0 plus the lowest and highest bit of each group, and 9362 needs every lowest
    // bit set with the rest clear. So a group holding 2 or 6 (scaled) passes, but 4 fails and the
    // body runs. `changed or 1` from the restart lambda sets bit 0, so that call always runs the
    // body.
    if (dirty and 46811 != 9362 || !currentComposer.s()) {
        currentComposer.o()
        // Defaults are applied only when bit 0 of `changed` is clear or B() returns true; the
        // defaulted groups are cleared on both paths.
        if (changed and 1 == 0 || currentComposer.B()) {
            if (default and 1 != 0) modifier = g_2.r
            if (default and 8 != 0) {
                fontSize = DiscoverDimens.emptyViewSubtitleFontSize.fontDimensionResource(currentComposer, 0)
                dirty = dirty and 7168.inv()
            }
            if (default and 16 != 0) {
                textAlign = h_2.b.f()
                dirty = dirty and 57344.inv()
            }
        } else {
            currentComposer.y()
            if (default and 8 != 0) {
                dirty = dirty and 7168.inv()
            }
            if (default and 16 != 0) {
                dirty = dirty and 57344.inv()
            }
        }
        currentComposer.M()
        if (l_2.O()) {
            l_2.Z(1553267267, dirty, -1, "com.pritelor.library.feature.discover.view.common.EmptyViewSubtitle (Text.kt:143)")
        }
        // In this mask, subtitle's group goes from 112 to 14 (shr 3), color and fontSize stay, and
        // textAlign goes from 57344 to 1879048192 (shl 15). Modifier's group is not forwarded
        // because the padded modifier is passed instead.
        l1_2.b(
            subtitle,
            b0_2.k(modifier, f_2.a(DiscoverDimens.emptyViewHorizontalPadding, currentComposer, 0), 0.0f, 2, null),
            color,
            fontSize,
            null,
            null,
            null,
            0L,
            null,
            h_2.g(textAlign),
            0L,
            0,
            false,
            0,
            null,
            null,
            currentComposer,
            dirty shr 3 and 14 or (dirty and 896) or (dirty and 7168) or (dirty shl 15 and 1879048192),
            0,
            65008
        )
        if (l_2.O()) {
            l_2.Y()
        }
    } else {
        // On this path no default is resolved, so the restart lambda receives the parameters
        // exactly as passed.
        currentComposer.y()
    }
    val endRestartGroup = currentComposer.w()
    if (endRestartGroup != null) {
        endRestartGroup.a { nextComposer: j_2, _: Int ->
            emptyViewSubtitle(modifier, subtitle, color,
                fontSize, textAlign, nextComposer, changed or 1,
                default)
        }
    }
}

/**
 * Works like emptyViewSubtitle and adds maxLines, overflow, fontWeight and fontFamily. The
 * defaults are g_2.r, emptyViewTitleFontSize, h_2.b.f(), 3 lines, d2.o_2.a.b(), a0_2.w.a() and
 * loadMediumFont(). Default bits 2 and 4 only affect `dirty`.
 */
fun emptyViewTitle(
    modifier: g_2,
    title: String,
    color: Long,
    fontSize: Long,
    textAlign: Int,
    maxLines: Int,
    overflow: Int,
    fontWeight: a0_2,
    fontFamily: m_2,
    composer: j_2,
    changed: Int,
    default: Int
) {
    var modifier: g_2 = modifier
    var title: String = title
    var color: Long = color
    var fontSize: Long = fontSize
    var textAlign: Int = textAlign
    var maxLines: Int = maxLines
    var overflow: Int = overflow
    var fontWeight: a0_2 = fontWeight
    var fontFamily: m_2 = fontFamily
    var dirty: Int = changed
    val currentComposer = composer.p(-782543849)
    if (default and 1 != 0) {
        dirty = dirty or 6
    } else if (changed and 14 == 0) {
        dirty = dirty or if (currentComposer.O(modifier)) 4 else 2
    }
    if (default and 2 != 0) {
        dirty = dirty or 48
    } else if (changed and 112 == 0) {
        dirty = dirty or if (currentComposer.O(title)) 32 else 16
    }
    if (default and 4 != 0) {
        dirty = dirty or 384
    } else if (changed and 896 == 0) {
        dirty = dirty or if (currentComposer.j(color)) 256 else 128
    }
    if (changed and 7168 == 0) {
        dirty = dirty or if (default and 8 == 0 && currentComposer.j(fontSize)) 2048 else 1024
    }
    if (changed and 57344 == 0) {
        dirty = dirty or if (default and 16 == 0 && currentComposer.i(textAlign)) 16384 else 8192
    }
    // The groups continue with maxLines 458752, overflow 3670016, fontWeight 29360128 and
    // fontFamily 234881024; a defaulted maxLines writes 196608 = 6 shl 15.
    if (default and 32 != 0) {
        dirty = dirty or 196608
    } else if (changed and 458752 == 0) {
        dirty = dirty or if (currentComposer.i(maxLines)) 131072 else 65536
    }
    if (default and 64 != 0) {
        dirty = dirty or 1572864
    } else if (changed and 3670016 == 0) {
        dirty = dirty or if (currentComposer.i(overflow)) 1048576 else 524288
    }
    if (default and 128 != 0) {
        dirty = dirty or 12582912
    } else if (changed and 29360128 == 0) {
        dirty = dirty or if (currentComposer.O(fontWeight)) 8388608 else 4194304
    }
    if (changed and 234881024 == 0) {
        dirty = dirty or if (default and 256 == 0 && currentComposer.O(fontFamily)) 67108864 else 33554432
    }
    // Same skip test stretched to nine groups: 191739611 and 38347922 extend 46811 and 9362 with
    // the same per-group bit pattern.
    if (dirty and 191739611 != 38347922 || !currentComposer.s()) {
        currentComposer.o()
        if (changed and 1 == 0 || currentComposer.B()) {
            if (default and 1 != 0) modifier = g_2.r
            if (default and 8 != 0) {
                fontSize = DiscoverDimens.emptyViewTitleFontSize.fontDimensionResource(currentComposer, 0)
                dirty = dirty and 7168.inv()
            }
            if (default and 16 != 0) {
                textAlign = h_2.b.f()
                dirty = dirty and 57344.inv()
            }
            // maxLines, overflow and fontWeight keep the 6 pattern set above after defaulting;
            // only fontSize, textAlign and fontFamily clear their groups.
            if (default and 32 != 0) maxLines = 3
            if (default and 64 != 0) overflow = d2.o_2.a.b()
            if (default and 128 != 0) fontWeight = a0_2.w.a()
            if (default and 256 != 0) {
                fontFamily = loadMediumFont()
                dirty = dirty and 234881024.inv()
            }
        } else {
            currentComposer.y()
            if (default and 8 != 0) {
                dirty = dirty and 7168.inv()
            }
            if (default and 16 != 0) {
                dirty = dirty and 57344.inv()
            }
            if (default and 256 != 0) {
                dirty = dirty and 234881024.inv()
            }
        }
        currentComposer.M()
        if (l_2.O()) {
            l_2.Z(-782543849, dirty, -1, "com.pritelor.library.feature.discover.view.common.EmptyViewTitle (Text.kt:105)")
        }
        // In the first mask, fontWeight goes from 29360128 to 458752 (shr 6) and fontFamily from
        // 234881024 to 3670016. In the second mask, overflow goes from 3670016 to 112 (shr 15),
        // matching the twelfth argument, and maxLines goes from 458752 to 7168, matching the
        // fourteenth.
        l1_2.b(
            title,
            b0_2.k(modifier, f_2.a(DiscoverDimens.emptyViewHorizontalPadding, currentComposer, 0), 0.0f, 2, null),
            color,
            fontSize,
            null,
            fontWeight,
            fontFamily,
            0L,
            null,
            h_2.g(textAlign),
            0L,
            overflow,
            false,
            maxLines,
            null,
            null,
            currentComposer,
            dirty shr 3 and 14 or (dirty and 896) or (dirty and 7168) or (dirty shr 6 and 458752) or (dirty shr 6 and 3670016) or (dirty shl 15 and 1879048192),
            dirty shr 15 and 112 or (dirty shr 6 and 7168),
            54672
        )
        if (l_2.O()) {
            l_2.Y()
        }
    } else {
        currentComposer.y()
    }
    val endRestartGroup = currentComposer.w()
    if (endRestartGroup != null) {
        endRestartGroup.a { nextComposer: j_2, _: Int ->
            emptyViewTitle(modifier, title, color,
                fontSize, textAlign, maxLines,
                overflow, fontWeight, fontFamily, nextComposer, changed or 1,
                default)
        }
    }
}

/**
 * Passes `text` to l1_2.b with its own modifier, line height and line limit. It defaults modifier
 * to g_2.r, fontFamily to loadRegularFont(), fontWeight to a0_2.w.e() and textAlign to h_2.b.f().
 * Default bits 2, 4, 8, 16 and 32 only affect `dirty`.
 */
fun welcomeText(
    modifier: g_2,
    text: String,
    fontSize: Long,
    color: Long,
    lineHeight: Long,
    maxLines: Int,
    fontFamily: m_2,
    fontWeight: a0_2,
    textAlign: Int,
    composer: j_2,
    changed: Int,
    default: Int
) {
    var modifier: g_2 = modifier
    var text: String = text
    var fontSize: Long = fontSize
    var color: Long = color
    var lineHeight: Long = lineHeight
    var maxLines: Int = maxLines
    var fontFamily: m_2 = fontFamily
    var fontWeight: a0_2 = fontWeight
    var textAlign: Int = textAlign
    var dirty: Int = changed
    val currentComposer = composer.p(-329577488)
    if (default and 1 != 0) {
        dirty = dirty or 6
    } else if (changed and 14 == 0) {
        dirty = dirty or if (currentComposer.O(modifier)) 4 else 2
    }
    if (default and 2 != 0) {
        dirty = dirty or 48
    } else if (changed and 112 == 0) {
        dirty = dirty or if (currentComposer.O(text)) 32 else 16
    }
    if (default and 4 != 0) {
        // fontSize sits in group 896 and color in 7168, the reverse of their order in the l1_2.b
        // call, so the mask below swaps them.
        dirty = dirty or 384
    } else if (changed and 896 == 0) {
        dirty = dirty or if (currentComposer.j(fontSize)) 256 else 128
    }
    if (default and 8 != 0) {
        dirty = dirty or 3072
    } else if (changed and 7168 == 0) {
        dirty = dirty or if (currentComposer.j(color)) 2048 else 1024
    }
    if (default and 16 != 0) {
        dirty = dirty or 24576
    } else if (changed and 57344 == 0) {
        dirty = dirty or if (currentComposer.j(lineHeight)) 16384 else 8192
    }
    if (default and 32 != 0) {
        dirty = dirty or 196608
    } else if (changed and 458752 == 0) {
        dirty = dirty or if (currentComposer.i(maxLines)) 131072 else 65536
    }
    // fontFamily and textAlign are checked even when defaulted, and their groups are cleared after
    // resolving, as in the other functions.
    if (changed and 3670016 == 0) {
        dirty = dirty or if (default and 64 == 0 && currentComposer.O(fontFamily)) 1048576 else 524288
    }
    if (default and 128 != 0) {
        dirty = dirty or 12582912
    } else if (changed and 29360128 == 0) {
        dirty = dirty or if (currentComposer.O(fontWeight)) 8388608 else 4194304
    }
    if (changed and 234881024 == 0) {
        dirty = dirty or if (default and 256 == 0 && currentComposer.i(textAlign)) 67108864 else 33554432
    }
    if (dirty and 191739611 != 38347922 || !currentComposer.s()) {
        currentComposer.o()
        if (changed and 1 == 0 || currentComposer.B()) {
            if (default and 1 != 0) modifier = g_2.r
            if (default and 64 != 0) {
                fontFamily = loadRegularFont()
                dirty = dirty and 3670016.inv()
            }
            if (default and 128 != 0) fontWeight = a0_2.w.e()
            if (default and 256 != 0) {
                textAlign = h_2.b.f()
                dirty = dirty and 234881024.inv()
            }
        } else {
            currentComposer.y()
            if (default and 64 != 0) {
                dirty = dirty and 3670016.inv()
            }
            if (default and 256 != 0) {
                dirty = dirty and 234881024.inv()
            }
        }
        currentComposer.M()
        if (l_2.O()) {
            l_2.Z(-329577488, dirty, -1, "com.pritelor.library.feature.discover.view.common.WelcomeText (Text.kt:32)")
        }
        // The mask moves text from 112 to 14, modifier from 14 to 112, color from 7168 to 896 and
        // fontSize from 896 to 7168. fontWeight goes from 29360128 to 458752, fontFamily stays at
        // 3670016 and textAlign goes from 234881024 to 1879048192. In the second mask, lineHeight
        // goes from 57344 to 14 and maxLines from 458752 to 7168.
        l1_2.b(
            text,
            modifier,
            color,
            fontSize,
            null,
            fontWeight,
            fontFamily,
            0L,
            null,
            h_2.g(textAlign),
            lineHeight,
            0,
            false,
            maxLines,
            null,
            null,
            currentComposer,
            (dirty shr 3 and 896) or ((dirty shr 3 and 14) or (dirty shl 3 and 112)) or (dirty shl 3 and 7168) or (dirty shr 6 and 458752) or (dirty and 3670016) or (dirty shl 3 and 1879048192),
            dirty shr 12 and 14 or (dirty shr 6 and 7168),
            55696
        )
        if (l_2.O()) {
            l_2.Y()
        }
    } else {
        currentComposer.y()
    }
    val endRestartGroup = currentComposer.w()
    if (endRestartGroup != null) {
        endRestartGroup.a { nextComposer: j_2, _: Int ->
            welcomeText(modifier, text, fontSize,
                color, lineHeight, maxLines,
                fontFamily, fontWeight, textAlign, nextComposer, changed or 1,
                default)
        }
    }
}
