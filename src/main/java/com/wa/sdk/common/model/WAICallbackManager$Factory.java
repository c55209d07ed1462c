package com.wa.sdk.common.model;
