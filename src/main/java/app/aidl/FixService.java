/*
 * Defines a Binder IPC contract with four calls and both ends of it. On the service side,
 * Stub.onTransact checks the interface token, reads the arguments from the incoming Parcel in a
 * fixed order, calls the matching abstract method, and writes an exception header plus any result
 * into the reply. On the client side, Proxy writes the token and the arguments in the same order,
 * sends them with transact under the matching code, and reads the header and result back.
 * asInterface picks between the two: the local Stub when caller and service share a process,
 * otherwise a new Proxy around the remote binder.
 */
package app.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * 接口编写，其实服务主要有关，业务交给实现，最终与使用者交互需要定下接口,必须继承IInterface
 */
public interface FixService extends IInterface {

    /**
     * Sends all six values in one transaction; their order in the parcel is fixed by Proxy.setAll
     * and the matching case in onTransact.
     */
    public void setAll(int anInt, long aLong, boolean aBoolean,
                       float aFloat, double aDouble, String aString) throws RemoteException;

    //设置count
    public void setCount(int count) throws RemoteException;

    //获取名字
    public String getName() throws RemoteException;

    //重置
    public void reset() throws RemoteException;

    /*
    * 定义一个静态的stub 所有的service都需要继承Stub
    * 用到了桩模式，作用就是服务端的代理，负责与用户的交互。（DNS->A)
    */
    public static abstract class Stub extends Binder implements FixService {
        //定好描述符，用于查找
        private static final String DESCRIPTOR = "com.cowherd.aidl.FixAidlInterface";

        //设置set
        static final int TRANSACTION_setAll = IBinder.FIRST_CALL_TRANSACTION;
        //设置count
        static final int TRANSACTION_setCount = IBinder.FIRST_CALL_TRANSACTION + 1;
        //获取名字
        static final int TRANSACTION_getName = IBinder.FIRST_CALL_TRANSACTION + 2;
        //重置计数
        static final int TRANSACTION_reset = IBinder.FIRST_CALL_TRANSACTION + 3;

        /**
         * Constructor
         */
        public Stub() {
            //attachInterface(this, DESCRIPTOR) | 描述当前的Binder,把当前进行service实例，描述放入stub中
            //这个方法在客户端掉用asinterface时就可以区分本地或远程。
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into a FixService interface, generating
         * a proxy if needed.
         * asInterface将客户端的宿主和服务端的桩关联起来，宿主使用这个方法获取到服务段提供的接口
         *
         * @param obj binder
         * @return FixService
         */
        public static FixService asInterface(IBinder obj) {
            // A null binder gives a null service rather than a proxy, so callers must check the
            // result.
            if ((obj == null)) {
                return null;
            }
            //这个obj是服务端的binder,前面说过客户端拿到的服务端Binder，这里跨进程传递过来了，是一个BinderProxy
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            //通过binder找描述符，判断是否有这个对象
            //客户端和服务端在同一进程的时候
            if (((iin != null) && (iin instanceof FixService))) {
                // In the same process the Stub implementation itself is returned, so calls run
                // directly with no Parcel round trip.
                return ((FixService) iin);
            }
            //客户端发挥代理对象proxy,AIDL自动生成的代理方法，proxy的方法都是用Stub.proxy中的方法，每一个方法都是用的transact方法来实现的
            return new Proxy(obj);
        }


        //转给远程端，返回自己对象
        @Override
        public IBinder asBinder() {
            return this;
        }

        //回调方法，由对端发起，本端执行  ONTransact的作用就是运行在服务端的Binder池中，当客户端发起跨进程调用的时候，调用都会被系统定向到onTransact中
        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Each handled code returns true after writing its reply; any other code goes to
            // Binder's default handling below.
            switch (code) {
                //返回描述符
                case IBinder.INTERFACE_TRANSACTION: {
                    // This reply carries only the descriptor, with no exception header, and the
                    // request is not token-checked.
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                //设置所有
                case TRANSACTION_setAll: {
                    //Enforce that the caller is calling with the correct descriptor.
                    data.enforceInterface(DESCRIPTOR);
                    // Reads must follow Proxy.setAll's write order exactly: int, long, int for the
                    // boolean, float, double, string; swapping two would misread the bytes.
                    int _arg0 = data.readInt();
                    long _arg1 = data.readLong();
                    // The boolean travels as an int, so any nonzero value reads as true; Proxy
                    // writes 1 or 0.
                    boolean _arg2 = (0 != data.readInt());
                    float _arg3 = data.readFloat();
                    double _arg4 = data.readDouble();

                    String _arg5 = data.readString();
                    this.setAll(_arg0, _arg1, _arg2, _arg3, _arg4, _arg5);
                    // The no-exception header comes first so the proxy's readException succeeds;
                    // void calls write nothing after it.
                    reply.writeNoException();
                    return true;
                }
                //设置计数
                case TRANSACTION_setCount: {
                    // The token must equal DESCRIPTOR as written by the proxy, or the call fails
                    // before setCount runs.
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0 = data.readInt();
                    this.setCount(_arg0);
                    reply.writeNoException();
                    return true;
                }

                //获取名字，比较特殊，因为是字符串，而这里只能填充
                case TRANSACTION_getName: {
                    data.enforceInterface(DESCRIPTOR);

                    String _result = this.getName();
                    reply.writeNoException();
                    // The result follows the exception header, the same order in which
                    // Proxy.getName reads them.
                    reply.writeString(_result);
                    return true;
                }

                //重置
                case TRANSACTION_reset: {
                    data.enforceInterface(DESCRIPTOR);
                    this.reset();
                    reply.writeNoException();
                    return true;
                }
            }
            // Binder handles its own standard codes; other unknown codes return false.
            return super.onTransact(code, data, reply, flags);
        }

        //代理类 这里其实应该放到Stub中private static class,AIDL自动生成是这样的，proxy会对外直接使用，所以多了static。本质上是一样的。
        private static class Proxy implements FixService {
            /**
             * The remote binder is the proxy's only state; every call goes through its transact.
             */
            private IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                // Returns the remote binder, not the proxy, so handing this on passes the
                // service's binder itself.
                return remote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            //设置多个字段
            @Override
            public void setAll(int anInt, long aLong, boolean aBoolean,
                               float aFloat, double aDouble, String aString)
                    throws RemoteException {
                // Both parcels come from the pool and are recycled in finally, even when transact
                // or readException throws.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    /*
                     * obtain的会从对象池中寻找，没有则创建。
                     */
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(anInt);
                    //存储各种类型的值，回顾IPC。
                    _data.writeLong(aLong);
                    _data.writeInt(aBoolean ? 1 : 0);
                    _data.writeFloat(aFloat);
                    _data.writeDouble(aDouble);
                    _data.writeString(aString);
                    // Flags 0 makes this a two-way call: it blocks until onTransact on the service
                    // side has returned its reply.
                    remote.transact(TRANSACTION_setAll, _data, _reply, 0);
                    // Rethrows any exception the service recorded in the reply; returns quietly
                    // after writeNoException.
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void setCount(int count) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(count);
                    //通过transact进行获取，而binder核心的方法就是transact，
                    // 这个地方会吧数据发送到服务器的onTransact方法执行，这个就就是客户端和服务端的交互
                    remote.transact(TRANSACTION_setCount, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public String getName() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_getName, _data, _reply, 0);
                    // Must come before readString because the service writes the exception header
                    // first.
                    _reply.readException();
                    //返回字符串
                    return _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void reset() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Only the token is sent; reset takes no arguments.
                    remote.transact(TRANSACTION_reset, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }

}
