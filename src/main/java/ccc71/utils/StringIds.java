package ccc71.utils;
