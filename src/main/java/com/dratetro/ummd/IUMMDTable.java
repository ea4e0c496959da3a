package com.dratetro.ummd;

import java.rmi.Remote;

/**
 * A media table, handed in by the library's caller.
 */
public interface IUMMDTable extends Remote {
}
