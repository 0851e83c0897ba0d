/*
 * Enriches schedule item lists with key/value extra data gathered from several repositories. Each
 * upstream list asks every source for its item ids. switchMap keeps only the fetch for the newest
 * list, and scan folds each fetched batch into one map, keyed by object identifier and then by
 * key. combineLatest then applies the accumulated map to the latest upstream list.
 */
package app.schedule3

import android.annotation.SuppressLint
import io.reactivex.Observable
import io.reactivex.ObservableSource
import com.pritelor.core.model.ObjectIdentifier
import data.catalog.EventRepository
import data.catalog.EventTypeUseCase
import schedule.ExtraData
import schedule.ScheduleItemDetail
import app.schedule4.ItemWithExtraData

open class ExtraDataCombiner(
    protected open val extraDataSources: List<EventRepository>,
) : EventTypeUseCase {

    @SuppressLint("CheckResult")
    override fun apply(
        upstream: Observable<List<ScheduleItemDetail>>,
    ): ObservableSource<List<ScheduleItemDetail>> {
        // One seed map per apply call. scan mutates and re-emits this same instance, so entries
        // from earlier schedules stay in it and a later value for the same id and key overwrites
        // the earlier one.
        val initialMap = mutableMapOf<ObjectIdentifier, MutableMap<String, Any?>>()
        // When a new list arrives, switchMap disposes the fetch for the previous list, so from
        // then on only extras for the newest ids are merged.
        val mergedStream = upstream.switchMap { schedule ->
            loadExtraData(schedule)
        }.scan(initialMap) { accumulator, newData ->
            mergeExtraData(accumulator, newData)
        }
        // scan emits its empty seed first, so each list passes through unchanged until a non-empty
        // batch has been merged.
        return Observable.combineLatest(upstream, mergedStream) { sessionList, extraDataMap ->
            sessionList
                .applySessionExtras(extraDataMap)
        }
    }

    private fun loadExtraData(scheduleItemList: List<ScheduleItemDetail>): ObservableSource<List<ExtraData>> {
        val modelList = scheduleItemList.map { it.id }
        // combineLatest waits until every source has emitted once, then concatenates the latest
        // list from each source. Empty combined batches never reach scan. With no sources at all
        // nothing is emitted, so items stay unenriched.
        return extraDataSources.map { extraDataProvider ->
            extraDataProvider.fetchEvents(modelList)
        }.let { extraDataRequests ->
            Observable.combineLatest(extraDataRequests) { lists ->
                lists.flatMap { @Suppress("UNCHECKED_CAST") (it as List<ExtraData>) }
            }.filter { it.isNotEmpty() }
        }
    }

    private fun mergeExtraData(
        extraDataMap: MutableMap<ObjectIdentifier, MutableMap<String, Any?>>,
        extraDataList: List<ExtraData>,
    ): MutableMap<ObjectIdentifier, MutableMap<String, Any?>> {
        // Later entries win. For example, (A, "x", 1) followed by (A, "x", 2) leaves A -> {x=2}.
        extraDataList.forEach { extraData ->
            extraDataMap.getOrPut(extraData.id) { mutableMapOf() }[extraData.key] = extraData.value
        }
        return extraDataMap
    }

    private fun List<ScheduleItemDetail>.applySessionExtras(
        extraDataMap: Map<ObjectIdentifier, Map<String, Any?>>,
    ): List<ScheduleItemDetail> =
        if (extraDataMap.isEmpty()) {
            this
        } else {
            // Items with no entry receive withExtraData(null). toMap hands each item a copy of its
            // inner map rather than the live accumulator.
            map { schedule ->
                if (schedule is ItemWithExtraData) {
                    // Keep the original item when the enriched copy is not a schedule item
                    schedule
                        .withExtraData(extraDataMap[schedule.id]?.toMap()) as? ScheduleItemDetail
                        ?: schedule
                } else {
                    schedule
                }
            }
        }
}
