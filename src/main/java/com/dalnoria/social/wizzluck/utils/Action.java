/*
 * Enumerates named operations: app features such as signing up, sending messages or blocking
 * users, and the HTTP verbs get, post, put, patch and delete.
 */
package com.dalnoria.social.wizzluck.utils;

public enum Action {
    loginAccount,
    userProfile,
    signUp,
    checkPseudo,
    setFilters,
    saveProfile,
    setLocation,
    loadNearby,
    loaderDaily,
    getConversations,
    readMessage,
    inviteFriend,
    addUserWishList,
    sendMessage,
    deleteMessage,
    blockUser,
    reportUser,
    searchUser,
    deleteAccount,
    get,
    post,
    put,
    patch,
    loadWomanWizzlist,
    delete,
    uploadPhoto,
    deletePhoto;
}
