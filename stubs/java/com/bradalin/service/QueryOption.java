package com.bradalin.service;

/**
 * Stand-in for the cloud SDK's history query options. The in-process data store returns the whole
 * history, so no option is read.
 */
public class QueryOption {
}
