/*
 * Package-private enum of account kinds; code outside this package cannot name it, and its
 * constants carry no data.
 */
package com.altavio.lightidlib.engine;

enum QCMAccountType {
    QCMAccountTypeAnonymous,
    QCMAccountTypeRegistered,
    QCMAccountTypeSinaWeibo,
    QCMAccountTypeQQ,
    QCMAccountTypeTencentWeibo,
    QCMAccountTypeWeiXin,
    QCMAcountTypeType1,
    QCMAcountTypeType2,
    QCMAcountTypeType3,
    QCMAcountTypeType4,
    QCMAcountTypeType5,
    QCMAcountTypeType6,
    QCMAcountTypeType7,
    QCMAcountTypeType8,
    QCMAccountTypeType9,
    QCMAccountTypeType10
}
