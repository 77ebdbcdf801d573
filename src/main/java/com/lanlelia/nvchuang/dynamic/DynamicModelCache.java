/*
 * Keeps one static, in-memory list of feed entries that every method changes in place and then
 * returns. loadModels replaces the list with entries parsed from JSON held in AppPreferences, and
 * sorts it with a DynamicModel instance as the comparator. mergeModels and addModel insert entries
 * and then re-sort, while appendModels adds to the end without sorting. The update methods find an
 * entry by list position, so a position stays valid only until the next insert, sort or removal.
 */
package com.lanlelia.nvchuang.dynamic;

import com.lanlelia.nvchuang.community.used.DynamicModel;
import com.lanlelia.nvchuang.utils.AppPreferences;
import com.google.gson.Gson;

import java.lang.reflect.Type;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class DynamicModelCache {

	/**
	 * loadModels replaces this reference, so a list returned by an earlier call is no longer the
	 * one being changed.
	 */
	public static List<DynamicModel> models = new LinkedList<DynamicModel>();

	/**
	 * 加载动态列表
	 */
	public static List<DynamicModel> loadModels(Gson gson,
			AppPreferences appPreferences, Type type) {
		models = gson.fromJson(
				appPreferences.getDynamicListJson(),
				type);
		DynamicModel dynamic = new DynamicModel();
		// The DynamicModel instance serves only as the comparator, so the order comes from its
		// compare method.
		Collections.sort(models, dynamic);

		return models;
	}

	/**
	 * Adds to the end in the given order, with no duplicate check and no re-sort.
	 */
	public static List<DynamicModel> appendModels(List<DynamicModel> feedData) {
		for (DynamicModel model : feedData) {
			models.add(model);
		}
		return models;
	}

	/**
	 * 合并动态列表
	 */
	public static List<DynamicModel> mergeModels(List<DynamicModel> feedData) {
		for (int i = 0; i < feedData.size(); i++) {
			// Presence is tested with DynamicModel.equals, but the replacement matches by getId.
			// For example, merging [A', C] into [A, B] replaces A with A' in place, puts C at the
			// front, and the sort then orders all three.
			if (models.contains(feedData.get(i))) {
				for (int j = 0; j < models.size(); j++) {
					if (models.get(j).getId().equals(feedData.get(i).getId())) {
						models.set(j, feedData.get(i));
						break;
					}
				}
			} else {
				models.add(0, feedData.get(i));
			}
		}
		DynamicModel dynamic = new DynamicModel();
		Collections.sort(models, dynamic);

		return models;
	}
	
	/**
	 * 添加动态列表
	 */
	public static List<DynamicModel> addModel(DynamicModel dynamic){
		if(!models.contains(dynamic)){
			models.add(0,dynamic);
		}
		DynamicModel comparator = new DynamicModel();
		Collections.sort(models,comparator);
		return models;
		
	}
	
	

	/**
	 * 更新点赞(点赞/取消)
	 */
	public static List<DynamicModel> updateModel(int listPosition,
			String isPraisr, String praiseCount) {
		// -1 means no position was given, as with SendReviewActivity's list_id default. Here an
		// out-of-range position throws IndexOutOfBoundsException, which the catch prints before
		// returning the list unchanged.
		if (models.size() == 0 || listPosition == -1) {
			return models;
		}
		try {
			if (models.get(Integer.valueOf(listPosition)) != null) {
				models.get(Integer.valueOf(listPosition)).setIsPraise(isPraisr);
				models.get(Integer.valueOf(listPosition)).setPraiseCount(
						praiseCount);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return models;
	}

	/**
	 * 更新评论数
	 */
	public static List<DynamicModel> updateModelStatus(int listPosition,
			String commentCount) {
		if (models.size() == 0 || listPosition == -1) {
			return models;
		}
		if (models.get(Integer.valueOf(listPosition)) != null) {
			models.get(Integer.valueOf(listPosition))
					.setCommentCount(commentCount);
		}
		return models;
	}

	/**
	 * 更新阅读量
	 */
	public static List<DynamicModel> updateModelCount(int listPosition,
			String readCount) {

		if (models.size() == 0 || listPosition == -1) {
			return models;
		}
		if (models.get(Integer.valueOf(listPosition)) != null) {
			models.get(Integer.valueOf(listPosition)).setReadCount(readCount);
		}
		return models;
	}

	/**
	 * 用于评论一条动态后，更新动态的评论条数
	 */
	public static List<DynamicModel> incrementModelCount(int listPosition) {

		if (models.size() == 0 || listPosition == -1) {
			return models;
		}
		String comment_count = models.get(Integer.valueOf(listPosition))
				.getCommentCount();
		// The count is stored as text, so "12" becomes "13". Non-numeric text throws
		// NumberFormatException to the caller.
		int num = Integer.valueOf(comment_count) + 1;
		models.get(listPosition).setCommentCount(String.valueOf(num));
		return models;
	}

	/**
	 * 删除动态时更新本地列表
	 */
	public static List<DynamicModel> removeModel(String talkId) {
		// Removes only the first entry with a matching id. An unknown id leaves the list as it
		// was.
		for (int i = 0; i < models.size(); i++) {
			if (models.get(i).getId().equals(talkId)) {
				models.remove(i);
				break;
			}
		}
		return models;
	}
}
